package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the paths whose file size is below the configured limit.
 */
class CurrentDirectoryFilesPathCollectorEmitPathsInlinedSizeFilterClosure<T>(
  private val upstream: Flow<T>,
  private val owner: CurrentDirectoryFilesPathCollector<T>,
): Flow<T> {
  /**
   * The comparison is strict, so a file of exactly fileSizeLimit bytes is dropped. Size is read
   * per path.
   */
  override suspend fun collect(collector: FlowCollector<T>) {
    upstream.collect { value ->
      if (owner.fs.size(value) < owner.configuration.fileSizeLimit) collector.emit(value)
    }
  }
}
