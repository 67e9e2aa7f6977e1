package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlin.time.Duration

/**
 * A delegate class that adapts the new [ContextCollectionStrategy] to the legacy [LegacyContextCollectionStrategy] interface.
 *
 * @param name The name of the context collection strategy.
 * @param description The description of the context collection strategy.
 * @param contextCollectionStrategy A function that creates a new [ContextCollectionStrategy] instance.
 * @param preScoreLimit The maximum number of files to pre-process before scoring.
 * @param softTimeout The soft timeout for context collection.
 */
class LegacyContextCollectionStrategyDelegate<Path>(
  override val name: String,
  override val description: String,
  private val contextCollectionStrategy: () -> ContextCollectionStrategy<Path>,
  private val preScoreLimit: Int,
  private val softTimeout: Duration
) : LegacyContextCollectionStrategy<Path> {
  /**
   * The factory runs on first use and the instance is reused for all later requests, so every call
   * shares one strategy and its cache.
   */
  private val strategyInstance by lazy { contextCollectionStrategy() }

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(path: Path, offset: Int) {
    // The full list is produced first, within preScoreLimit and softTimeout, and then re-emitted
    // element by element. Nothing reaches the collector until collection completes.
    strategyInstance.collectContext(
      path, offset, preScoreLimit, softTimeout
    )
      .asFlow()
      .collect(this)
  }
}
