/*
 * Lets a scorer be written for one context at a time. It adapts that scorer to the list-based
 * ContextScorer call by sending the contexts as a flow, with this scorer alone, to a flow-based
 * score function.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

interface PerItemContextScorer<Path> : ContextScorer<Path> {
    /**
     * The default does nothing, so scorers that need no origin data can skip it.
     */
    suspend fun prepare(origin: ContextPath<Path>, offset: Int) { }

    suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int)

    override suspend fun score(contexts: List<CollectedContext<Path>>, origin: ContextPath<Path>, offset: Int) {
        score(contexts.asFlow(), listOf(this), origin = origin, offset = offset).collect()
    }
}
