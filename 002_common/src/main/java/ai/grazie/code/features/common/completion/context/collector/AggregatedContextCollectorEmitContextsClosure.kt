package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow

/**
 * Maps a single [ContextCollector] to the flow of contexts it collects from [origin] at [offset].
 */
internal class AggregatedContextCollectorEmitContextsClosure<Path>(
  private val origin: Path,
  private val offset: Int
) : suspend (ContextCollector<Path>) -> Flow<CollectedContext<Path>> {

  /**
   * Returns the collector's flow without collecting it. Origin and offset are fixed at
   * construction, so one instance serves every collector of a request.
   */
  override suspend fun invoke(collector: ContextCollector<Path>): Flow<CollectedContext<Path>> =
    collector.contexts(origin, offset)
}
