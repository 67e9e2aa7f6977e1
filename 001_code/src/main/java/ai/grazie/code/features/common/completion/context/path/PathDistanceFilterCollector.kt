package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

class PathDistanceFilterCollector<T>(
  private val downstream: FlowCollector<T>,
  private val owner: PathDistancePathCollector<T>
) : FlowCollector<T> {
  /**
   * The comparison is strict, so a path whose size equals fileSizeLimit is dropped.
   */
  override suspend fun emit(value: T) {
    // Only paths whose file size is below the configured limit are passed on
    if (owner.fs.size(value) < owner.configuration.fileSizeLimit) {
      downstream.emit(value)
    }
  }
}
