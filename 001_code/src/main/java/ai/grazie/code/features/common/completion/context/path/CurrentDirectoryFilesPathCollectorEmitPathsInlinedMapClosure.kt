package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps every path into a [ContextPath] of the "Directory" kind.
 */
class CurrentDirectoryFilesPathCollectorEmitPathsInlinedMapClosure<T>(
  private val upstream: Flow<T>,
): Flow<ContextPath<T>> {
  override suspend fun collect(collector: FlowCollector<ContextPath<T>>) {
    // Emits one ContextPath per upstream value, in upstream order; an empty upstream emits
    // nothing.
    upstream.collect { value ->
      collector.emit(ContextPath(value, "Directory"))
    }
  }
}
