/*
 * Declares a source that emits context paths for an origin and offset into a flow collector, along
 * with a file size limit setting.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

interface PathCollector<Path> {
  /**
   * Making the flow collector the receiver lets implementations call emit directly, and lets a
   * flow builder call this function.
   */
  suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int)

  data class Configuration(
    val fileSizeLimit: Long = DEFAULT_FILE_SIZE_LIMIT,
  ) {
    companion object {
      const val DEFAULT_FILE_SIZE_LIMIT = 100 * 1024L  // 100KB
    }
  }
}
