package ai.grazie.code.features.common.completion.context.strategy

import kotlin.time.Duration

/**
 * A cache for [ContextCollectionStrategy.collect] results that only supports the current file as the cache key.
 *
 * Depending on the provided [ContextCollectionStrategy], more advanced cache keys may be required.
 * If this cache is used in an invalid context, the behavior is unspecified.
 */
class CurrentFileCache<Path> : CurrentKeyCache<Path, CurrentFileCache.Key<Path>>() {
    /**
     * Data-class equality covers all three fields, so a different limit or timeout gives a
     * different entry, while the offset is ignored.
     */
    data class Key<Path> internal constructor(
        val path: Path,
        val preScoreLimit: Int,
        val softTimeout: Duration,
    )

    /**
     * Always yields a key, since no document lookup is needed.
     */
    override suspend fun toKey(request: ContextCollectionStrategy.CompletionRequest<Path>): Key<Path>? =
        Key(request.path, request.preScoreLimit, request.softTimeout)
}
