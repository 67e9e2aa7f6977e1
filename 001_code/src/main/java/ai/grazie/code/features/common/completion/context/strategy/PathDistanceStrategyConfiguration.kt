package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 * Configuration for the path distance context collection strategy.
 *
 * @property currentFileLengthLimit The maximum number of characters to consider in the current file.
 * @property fileSizeLimit The maximum file size (in bytes) to consider when collecting paths.
 */
data class PathDistanceStrategyConfiguration(
  val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT, // 64kb
  val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT, // 100kb
) {
  /**
   * Built fresh on every read, and only currentFileLengthLimit is forwarded to the shared strategy
   * configuration.
   */
  val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
    get() = ContextCollectionStrategy.Configuration(
      currentFileLengthLimit = currentFileLengthLimit,
    )

  /**
   * Only fileSizeLimit, a Long in bytes, reaches the path collector.
   */
  val pathCollectorConfiguration: PathCollector.Configuration
    get() = PathCollector.Configuration(
      fileSizeLimit = fileSizeLimit
    )
}
