@file:JvmName("PathCollectorKt")

package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn

fun <Path> PathCollector<Path>.paths(origin: Path, offset: Int): Flow<ContextPath<Path>> {
  return flow { emitPaths(origin, offset) }
}

/** Shares the paths of this collector; the shared flow is created on first use for an origin and offset. */
fun <Path> PathCollector<Path>.shareIn(
  scope: CoroutineScope,
  started: SharingStarted,
  replay: Int,
): PathCollector<Path> {
  return object : PathCollector<Path> {
    /**
     * Caches only one origin and offset with its shared flow; a call with different ones replaces
     * the entry.
     */
    private val flowState = MutableStateFlow<Pair<Pair<Path, Int>, Flow<ContextPath<Path>>>?>(null)

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
      // The shared flow is created on the first call for an origin and offset, and reused while they stay the same
      while (true) {
        val prevValue = flowState.value
        val nextValue = prevValue?.takeIf { it.first == (origin to offset) } ?: run {
          val flowForOffset = this@shareIn.paths(origin, offset).shareIn(scope, started, replay)
          (origin to offset) to flowForOffset
        }

        // If another caller changed the state since it was read, the flow built here is dropped
        // and the loop retries.
        if (flowState.compareAndSet(prevValue, nextValue)) {
          nextValue.second.collect(this)
          break
        }
      }
    }
  }
}
