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

/** Shares the paths of this collector; the shared flow is created once, on first use. */
fun <Path> PathCollector<Path>.shareIn(
    scope: CoroutineScope,
    started: SharingStarted,
    replay: Int,
): PathCollector<Path> = object : PathCollector<Path> {

    private val flowState = MutableStateFlow<Flow<ContextPath<Path>>?>(null)

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int,
    ) {
        var prevValue: Flow<ContextPath<Path>>?
        var nextValue: Flow<ContextPath<Path>>
        do {
            prevValue = flowState.value
            nextValue = prevValue ?: this@shareIn.paths(origin, offset).shareIn(scope, started, replay)
        } while (!flowState.compareAndSet(prevValue, nextValue))
        nextValue.collect(this)
    }
}
