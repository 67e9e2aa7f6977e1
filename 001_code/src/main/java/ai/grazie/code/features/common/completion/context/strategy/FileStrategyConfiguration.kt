/*
 * Holds the file strategy's single setting, the current-file length limit, defaulting to the
 * common strategy default.
 */
package ai.grazie.code.features.common.completion.context.strategy

public data class FileStrategyConfiguration(
    val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
) {

    /**
     * A new Configuration is built on every access.
     */
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)
}
