/*
 * Adapts a ContextCollectionStrategy to the legacy strategy interface. The wrapped strategy is
 * built on first use. Each request then collects context with this delegate's fixed pre-score
 * limit and soft timeout, and emits the results into the caller's flow.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlin.time.Duration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow

internal class LegacyContextCollectionStrategyDelegate<Path>(
  override val name: String,
  override val description: String,
  private val contextCollectionStrategy: () -> ContextCollectionStrategy<Path>,
  private val preScoreLimit: Int,
  private val softTimeout: Duration,
) : LegacyContextCollectionStrategy<Path> {
  /**
   * The factory runs once, on the first emitContexts call, and that instance is reused afterwards,
   * together with any cache it keeps.
   */
  private val strategyInstance by lazy { contextCollectionStrategy() }

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(
    path: Path,
    offset: Int,
  ) {
    // The full result is collected first and then emitted in order, so items are not streamed
    // while collection is still running.
    strategyInstance.collectContext(path, offset, preScoreLimit, softTimeout).asFlow().collect(this)
  }
}
