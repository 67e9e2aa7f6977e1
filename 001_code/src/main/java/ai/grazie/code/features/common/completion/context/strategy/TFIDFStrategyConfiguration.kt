package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 *
 * @property currentFileLengthLimit The length limit of the current file. Defaults to 64 kb.
 * @property fileSizeLimit The size limit of a file considered for context collection. Defaults to 100 kb.
 * @property tfidfThreshold The minimum TF-IDF score threshold, or `null` for none. Defaults to [DEFAULT_TFIDF_THRESHOLD].
 * @property preSortLimit The pre-sort limit, or `null` for none. Defaults to [DEFAULT_PRE_SORT_LIMIT].
 * @property maxIndexSize How many of the nearest files are indexed and scored, or `null` for all.
 */
public data class TFIDFStrategyConfiguration(
    public val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    public val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT,
    public val tfidfThreshold: Double? = DEFAULT_TFIDF_THRESHOLD,
    public val preSortLimit: Int? = DEFAULT_PRE_SORT_LIMIT,
    public val maxIndexSize: Int? = null,
) {
    /**
     * A new object on every read; only currentFileLengthLimit is forwarded.
     */
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration get() =
        ContextCollectionStrategy.Configuration(currentFileLengthLimit = currentFileLengthLimit)

    /**
     * tfidfThreshold, preSortLimit and maxIndexSize are not part of either derived configuration.
     */
    public val pathCollectorConfiguration: PathCollector.Configuration get() =
        PathCollector.Configuration(fileSizeLimit = fileSizeLimit)

    /**
     * The threshold equals the recent-files IOU default, while the pre-sort limit is 20 rather
     * than 50.
     */
    public companion object {
        public const val DEFAULT_TFIDF_THRESHOLD: Double = .001
        public const val DEFAULT_PRE_SORT_LIMIT: Int = 20
    }
}
