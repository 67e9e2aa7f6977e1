/*
 * Caches context per line of a document, so completion requests on the same line reuse one
 * collected context. The key also holds the request's limit and timeout, so changing either one
 * causes a reload.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.files.model.Documents
import ai.koog.rag.base.files.DocumentProvider
import kotlin.time.Duration

internal class CurrentLineCache<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
) : CurrentKeyCache<Path, CurrentLineCache.Key<Path>>() {
  override suspend fun toKey(request: ContextCollectionStrategy.CompletionRequest<Path>): Key<Path>? {
    // If the document's text cannot be found, the key is null and the base class loads without
    // caching.
    val line = Documents.charsByPath(documentProvider, request.path)?.let { chars ->
      Documents.toPosition(request.offset, chars).line
    } ?: return null
    return Key(request.path, line, request.preScoreLimit, request.softTimeout)
  }

  data class Key<out Path>(
    val path: Path,
    val line: Int,
    val preScoreLimit: Int,
    val softTimeout: Duration,
  )
}
