/*
 * A collector that emits nothing, so its flow completes immediately with no contexts.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext

import kotlinx.coroutines.flow.FlowCollector

/**
 * Typed with Any? so one instance can serve every Path.
 */
internal object EmptyContextCollector : ContextCollector<Any?> {
  override suspend fun FlowCollector<CollectedContext<Any?>>.emitContexts(
    origin: Any?,
    offset: Int
  ) = Unit
}
