/*
 * Holds the two size limits used to build a directory strategy and splits them into the common
 * strategy configuration (current file length limit) and the path collector configuration (file
 * size limit); each property builds a new configuration object on every read.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

data class DirectoryStrategyConfiguration(
    val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT,
) {
    /**
     * The configuration for the common context collection strategy functionality.
     */
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)

    /**
     * The configuration for the path collector.
     */
    val pathCollectorConfiguration: PathCollector.Configuration
        get() = PathCollector.Configuration(fileSizeLimit)
}
