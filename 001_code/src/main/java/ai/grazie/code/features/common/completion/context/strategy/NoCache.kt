/*
 * Implements the strategy cache without storing anything, so each request runs its loader afresh
 * and repeated requests get no reuse.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext

/**
 * A no-op implementation of [ContextCollectionStrategy.Cache] that doesn't cache anything.
 */
class NoCache<Path> : ContextCollectionStrategy.Cache<Path> {
  /**
   * Returns the loader's result directly, and any exception the loader throws reaches the caller
   * unchanged.
   */
  override suspend fun getOrPut(
    request: ContextCollectionStrategy.CompletionRequest<Path>,
    loader: suspend () -> List<CollectedContext<Path>>
  ): List<CollectedContext<Path>> = loader()
}
