package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 * Configuration for the Intersection over Union (IoU) context collection strategy.
 *
 * @property currentFileLengthLimit The maximum number of characters to consider in the current file.
 * @property fileSizeLimit The maximum file size (in bytes) to consider when collecting paths.
 * @property iouThreshold The minimum IoU score for a context to be considered relevant.
 *                        Contexts with scores below this threshold may be filtered out.
 * @property preSortLimit The maximum number of contexts to retain before sorting.
 */
data class IntersectionOverUnionStrategyConfiguration(
  val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT, // 64kb
  val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT, // 100kb
  val iouThreshold: Double? = DEFAULT_IOU_THRESHOLD,
  val preSortLimit: Int? = DEFAULT_PRE_SORT_LIMIT
) {

  companion object {
    /**
     * IoU is shared lines over the union of lines, so one shared line in a 1000-line union scores
     * 1e-3, right at this floor.
     */
    const val DEFAULT_IOU_THRESHOLD: Double = 1e-3
    const val DEFAULT_PRE_SORT_LIMIT: Int = 50
  }

  /**
   * Built fresh on every read, and only the length limit is forwarded to the shared strategy
   * configuration.
   */
  val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
    get() = ContextCollectionStrategy.Configuration(
      currentFileLengthLimit = currentFileLengthLimit,
    )

  /**
   * Only fileSizeLimit reaches the path collector.
   */
  val pathCollectorConfiguration: PathCollector.Configuration
    get() = PathCollector.Configuration(
      fileSizeLimit = fileSizeLimit
    )
}
