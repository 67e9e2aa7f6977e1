/*
 * Supplies a path collector that emits no paths at all.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

internal object EmptyPathCollector: PathCollector<Any?> {
  override suspend fun FlowCollector<ContextPath<Any?>>.emitPaths(origin: Any?, offset: Int) {}
}

/**
 * One shared object serves every Path type, since emitPaths ignores its arguments.
 */
@Suppress("UNCHECKED_CAST")
fun <Path> emptyPathCollector(): PathCollector<Path> = EmptyPathCollector as PathCollector<Path>
