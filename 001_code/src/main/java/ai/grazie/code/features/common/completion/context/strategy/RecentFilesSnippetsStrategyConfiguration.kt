/*
 * Holds the settings of the recent-files snippet strategy. Two getters turn them into the
 * strategy's and path collector's own configuration types, and the factory reads the window,
 * threshold, pre-sort and recent-files values directly.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 * A null iouThreshold or preSortLimit is passed to the picker unchanged.
 */
public data class RecentFilesSnippetsStrategyConfiguration(
    public val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    public val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT,
    public val iouWindowSize: Int = DEFAULT_IOU_WINDOW_SIZE,
    public val iouThreshold: Double? = DEFAULT_IOU_THRESHOLD,
    public val preSortLimit: Int? = DEFAULT_PRE_SORT_LIMIT,
    /** At most this many recent files are taken, or `null` for all. */
    public val recentFilesLimit: Int? = null,
) {
    /**
     * Recomputed on every read rather than stored, so a copy with a new currentFileLengthLimit
     * yields a matching configuration. Because it is outside the constructor, it plays no part in
     * equals, hashCode or copy.
     */
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration get() =
        ContextCollectionStrategy.Configuration(currentFileLengthLimit = currentFileLengthLimit)

    /**
     * Carries only fileSizeLimit, and it is rebuilt on each access like the getter above.
     */
    public val pathCollectorConfiguration: PathCollector.Configuration get() =
        PathCollector.Configuration(fileSizeLimit = fileSizeLimit)

    public companion object {
        public const val DEFAULT_IOU_WINDOW_SIZE: Int = 60
        public const val DEFAULT_IOU_THRESHOLD: Double = .001
        public const val DEFAULT_PRE_SORT_LIMIT: Int = 50
    }
}
