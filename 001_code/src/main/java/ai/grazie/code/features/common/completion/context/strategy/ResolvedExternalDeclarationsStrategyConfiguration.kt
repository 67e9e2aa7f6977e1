/*
 * Holds the limits of the resolved-declarations strategy. Two getters split them into the
 * strategy's own configuration and the path collector's, which also carries the concurrency value.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.ResolvedExternalSymbolCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 * pathCollectorConcurrency defaults to -1 and is forwarded to the collector unchanged.
 */
public data class ResolvedExternalDeclarationsStrategyConfiguration(
    public val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    public val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT,
    public val pathCollectorConcurrency: Int = -1,
) {
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration get() =
        ContextCollectionStrategy.Configuration(currentFileLengthLimit = currentFileLengthLimit)

    /**
     * Rebuilt on each read, so values changed through copy reach the collector configuration. Like
     * the getter above, it is excluded from equality.
     */
    public val pathCollectorConfiguration: ResolvedExternalSymbolCollector.Configuration get() =
        ResolvedExternalSymbolCollector.Configuration(
            fileSizeLimit = fileSizeLimit,
            concurrency = pathCollectorConcurrency,
        )
}
