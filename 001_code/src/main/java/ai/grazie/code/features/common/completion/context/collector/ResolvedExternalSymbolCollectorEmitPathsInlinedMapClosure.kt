package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow adapter that transforms source elements to [ContextPath] instances.
 *
 * This flow delegates to [EmitPathsMapCollector].
 */

class ResolvedExternalSymbolCollectorEmitPathsInlinedMapClosure(
    private val source: Flow<SourcePosition<*>>,
  ) : Flow<ContextPath<*>> {

  /**
   * Each collect starts a new collection of the source flow, wrapping the given collector so it
   * receives ContextPath instances instead of positions.
   */
  override suspend fun collect(collector: FlowCollector<ContextPath<*>>) {
    source.collect(EmitPathsMapCollector(collector))
  }
}
