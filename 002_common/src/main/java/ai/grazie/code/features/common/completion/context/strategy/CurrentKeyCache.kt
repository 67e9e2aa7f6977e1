/*
 * Keeps a single cached context list, keyed by a value that each subclass derives from the
 * request. When the key matches the stored one, getOrPut returns the stored list; otherwise it
 * runs the loader and stores its result in place of the old entry.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext

abstract class CurrentKeyCache<Path, Key> : ContextCollectionStrategy.Cache<Path> {
  private var lastKey: Key? = null
  private var lastContext: List<CollectedContext<Path>>? = null

  abstract suspend fun toKey(request: ContextCollectionStrategy.CompletionRequest<Path>): Key?

  override suspend fun getOrPut(
    request: ContextCollectionStrategy.CompletionRequest<Path>,
    loader: suspend () -> List<CollectedContext<Path>>,
  ): List<CollectedContext<Path>> {
    // Both fields are copied into locals before toKey suspends, so the comparison below uses the
    // entry as it was when this call began.
    val lastKey = lastKey
    val lastContext = lastContext

    // A null key skips the cache: the loader runs, and its result is not stored, so the previous
    // entry stays in place.
    val key = toKey(request) ?: return loader()
    // There is only one slot, so alternating between two keys means every call reloads.
    if (key == lastKey && lastContext != null) return lastContext

    val result = loader()
    this.lastKey = key
    this.lastContext = result
    return result
  }
}
