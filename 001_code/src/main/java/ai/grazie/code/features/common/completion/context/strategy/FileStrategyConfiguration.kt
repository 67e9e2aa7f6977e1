package ai.grazie.code.features.common.completion.context.strategy

public data class FileStrategyConfiguration(
    val currentFileLengthLimit: Int = 1024 * 64,
) {

    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)
}
