package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.toPosition
import ai.koog.rag.base.files.DocumentProvider
import kotlin.time.Duration

/**
 * A cache for [ContextCollectionStrategy.collect] results that only supports the current line as the cache key.
 *
 * Depending on the provided [ContextCollectionStrategy], more advanced cache keys may be required.
 * If this cache is used in an invalid context, the behavior is unspecified.
 */
class CurrentLineCache<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
) : CurrentKeyCache<Path, CurrentLineCache.Key<Path>>() {
    data class Key<Path> internal constructor(
        val path: Path,
        val line: Int,
        val preScoreLimit: Int,
        val softTimeout: Duration,
    )

    override suspend fun toKey(request: ContextCollectionStrategy.CompletionRequest<Path>): Key<Path>? {
        /**
         * Without the document's characters the line cannot be found, so no key is produced.
         */
        val chars = documentProvider.charsByPath(request.path) ?: return null
        /**
         * Only the line of the offset is kept, so requests anywhere on the same line share a key.
         */
        val line = request.offset.toPosition(chars).line

        return Key(request.path, line, request.preScoreLimit, request.softTimeout)
    }
}
