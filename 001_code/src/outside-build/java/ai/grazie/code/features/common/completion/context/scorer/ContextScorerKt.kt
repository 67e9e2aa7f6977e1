/*
 * Runs scorers over a list or a flow. The list form calls each scorer in turn and returns the same
 * list. The flow form prepares every scorer before the first item, then scores each context with
 * all scorers before emitting it.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

suspend fun <Path : Any> List<CollectedContext<Path>>.score(
    scorers: List<ContextScorer<Path>>,
    origin: ContextPath<Path>,
    offset: Int
) : List<CollectedContext<Path>> {
    scorers.forEach { scorer -> scorer.score(this, origin, offset) }
    return this
}

fun <Path : Any> Flow<CollectedContext<Path>>.score(
    scorers: List<PerItemContextScorer<Path>>,
    origin: ContextPath<Path>,
    offset: Int
) : Flow<CollectedContext<Path>> = flow {
    for (scorer in scorers) {
        // Yielding lets cancellation and other coroutines act between scorer calls.
        yield()
        scorer.prepare(origin, offset)
    }

    collect { context ->
        scorers.forEach { scorer ->
            yield()
            scorer.score(context, origin, offset)
        }
        emit(context)
    }
}
