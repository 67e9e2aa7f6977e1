/*
 * Builds cold flows of context paths from a PathCollector, and wraps a collector so callers share
 * one flow. The wrapper caches only the latest origin and offset, and a different pair replaces
 * that cache.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn

interface PathCollector<Path> {
    suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int,
    )
}

fun <Path> PathCollector<Path>.paths(origin: Path, offset: Int): Flow<ContextPath<Path>> = flow {
    emitPaths(origin, offset)
}

/** Shares the paths of this collector; the shared flow is created on first use for an origin and offset. */
fun <Path> PathCollector<Path>.shareIn(
    scope: CoroutineScope,
    started: SharingStarted,
    replay: Int,
): PathCollector<Path> = object : PathCollector<Path> {

    // Holds a single entry: the (origin, offset) key and its shared flow, or null before first
    // use.
    private val flowState = MutableStateFlow<Pair<Pair<Path, Int>, Flow<ContextPath<Path>>>?>(null)

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int,
    ) {
        var prevValue: Pair<Pair<Path, Int>, Flow<ContextPath<Path>>>?
        var nextValue: Pair<Pair<Path, Int>, Flow<ContextPath<Path>>>
        // If another caller changes the state between the read and compareAndSet, the loop rereads
        // it and retries.
        do {
            prevValue = flowState.value
            // A matching key reuses the cached flow; otherwise a new shared flow is built from the
            // unwrapped collector.
            nextValue = prevValue?.takeIf { it.first == (origin to offset) }
                ?: ((origin to offset) to this@shareIn.paths(origin, offset).shareIn(scope, started, replay))
        } while (!flowState.compareAndSet(prevValue, nextValue))
        nextValue.second.collect(this)
    }
}
