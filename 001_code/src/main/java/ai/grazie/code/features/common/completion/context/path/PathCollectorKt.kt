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

/** Shares the paths of this collector; the shared flow is created once, on first use. */
fun <Path> PathCollector<Path>.shareIn(
  scope: CoroutineScope,
  started: SharingStarted,
  replay: Int,
): PathCollector<Path> {
  return object : PathCollector<Path> {
    private val flowState = MutableStateFlow<Flow<ContextPath<Path>>?>(null)

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
      // The shared flow is created on the first call and reused afterwards
      while (true) {
        val prevValue = flowState.value
        val nextValue = prevValue ?: run {
          val flowForOffset = this@shareIn.paths(origin, offset).shareIn(scope, started, replay)
          flowForOffset
        }

        if (flowState.compareAndSet(prevValue, nextValue)) {
          nextValue.collect(this)
          break
        }
      }
    }
  }
}
