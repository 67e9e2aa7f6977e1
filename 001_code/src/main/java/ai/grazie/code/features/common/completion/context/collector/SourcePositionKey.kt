package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.DataHolder
import ai.grazie.code.insight.model.SourcePosition

/**
 * A [DataHolder.Key] for storing and retrieving a [SourcePosition] within a [ai.grazie.code.features.common.completion.context.path.ContextPath].
 *
 * Used by [EmitPathsMapCollector] to preserve the original [SourcePosition] information when
 * converting source elements to [ContextPath] instances. Enables downstream operations to access
 * the original source position data.
 */
object SourcePositionKey : DataHolder.Key<SourcePosition<*>>()
