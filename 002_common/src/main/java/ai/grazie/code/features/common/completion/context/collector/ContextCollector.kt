package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

interface ContextCollector<Path> {
  /**
   * The main method for collecting contexts originated from the given [origin].
   *
   * The logic of context collecting can be varied.
   * For instance, context can be collected from [origin] only.
   * Another approach for collecting is from the whole subtree with [origin] as a root.
   *
   * @param origin the origin of the collecting
   * @param offset the reference offset in this [origin]
   */
  suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int)
}

/**
 * Returns a cold flow. emitContexts runs again each time the flow is collected, not when this
 * function is called, so nothing is gathered until a terminal operator runs.
 */
fun <Path> ContextCollector<Path>.contexts(path: Path, offset: Int): Flow<CollectedContext<Path>> = flow {
  emitContexts(path, offset)
}
