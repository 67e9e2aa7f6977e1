package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow adapter that filters source elements.
 *
 * This flow delegates each element of the source flow to
 * [ResolvedExternalSymbolCollectorEmitPathsInlinedFilterClosure2x2], which decides what is passed downstream.
 */
class ResolvedExternalSymbolCollectorEmitPathsInlinedFilterClosure2(
    private val source: Flow<SourcePosition<*>>,
    private val owner: ResolvedExternalSymbolCollector,
  ) : Flow<SourcePosition<*>> {

  /**
   * Every collect call re-collects the source through a new wrapper, so each collection gets its
   * own wrapper instance. The owner is passed through unchanged.
   */
  override suspend fun collect(collector: FlowCollector<SourcePosition<*>>) {
    source.collect(ResolvedExternalSymbolCollectorEmitPathsInlinedFilterClosure2x2(
      collector,
      owner,
    ))
  }
}
