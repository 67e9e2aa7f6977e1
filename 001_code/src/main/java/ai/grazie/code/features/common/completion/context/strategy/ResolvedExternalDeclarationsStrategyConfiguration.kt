package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.ResolvedExternalSymbolCollector

public data class ResolvedExternalDeclarationsStrategyConfiguration(
    public val currentFileLengthLimit: Int = 1024 * 64,
    public val fileSizeLimit: Long = 1024 * 100,
    public val pathCollectorConcurrency: Int = -1,
) {
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration get() =
        ContextCollectionStrategy.Configuration(currentFileLengthLimit = currentFileLengthLimit)

    public val pathCollectorConfiguration: ResolvedExternalSymbolCollector.Configuration get() =
        ResolvedExternalSymbolCollector.Configuration(
            fileSizeLimit = fileSizeLimit,
            concurrency = pathCollectorConcurrency,
        )
}
