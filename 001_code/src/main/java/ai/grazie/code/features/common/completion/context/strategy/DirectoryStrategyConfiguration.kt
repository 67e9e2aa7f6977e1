package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

data class DirectoryStrategyConfiguration(
    val currentFileLengthLimit: Int = 64 * 1024,
    val fileSizeLimit: Long = 100 * 1024,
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
