/*
 * Contract for sources of completion context: each emits CollectedContext values for an origin and
 * offset into a flow collector.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext

import kotlinx.coroutines.flow.FlowCollector

interface ContextCollector<Path> {
  suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int)
}
