/*
 * Combines several context collectors into one, merging all their context flows into a single
 * stream.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge

/**
 * Utilizes multiple collectors and returns data in merged way.
 */
class AggregatedContextCollector<Path>(private val collectors: List<ContextCollector<Path>>) : ContextCollector<Path> {
  override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int) {
    // Concurrency equals the collector count, so every collector's flow runs at once and results
    // interleave in arrival order, not list order; coerceAtLeast(1) is needed because flatMapMerge
    // rejects zero when the list is empty.
    collectors
      .asFlow()
      .flatMapMerge(concurrency = collectors.size.coerceAtLeast(1)) {
        it.contexts(origin, offset)
      }.collect(this)
  }
}
