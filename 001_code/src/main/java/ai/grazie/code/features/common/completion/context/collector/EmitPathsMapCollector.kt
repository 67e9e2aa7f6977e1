package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector adapter that transforms source elements to [ContextPath] instances.
 *
 * This collector bridges between the [SourcePosition] processing pipeline and the [ContextPath]
 * world. For each element received from the upstream flow, it creates a [ContextPath] with:
 * - The same path from the source
 * - A context ID set to `"ExternalSymbol"`
 *
 * The original [SourcePosition] is stored in the path under [SourcePositionKey].
 */
class EmitPathsMapCollector<T>(
    private val downstream: FlowCollector<ContextPath<*>>,
  ) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    // Every upstream element must be a SourcePosition; any other element makes this unchecked cast
    // throw ClassCastException.
    val item = value as SourcePosition<*>
    val contextPath = ContextPath(item.path, "ExternalSymbol")
    // The source position is attached before emitting, so downstream code can already read it
    // through SourcePositionKey.
    contextPath.put(SourcePositionKey, item)
    downstream.emit(contextPath)
  }
}
