/*
 * Produces contexts in two stages: a path collector finds candidate paths for the origin and
 * offset, and an extractor turns each path into contexts.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.paths

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapConcat

/**
 * An abstraction of collector which collects paths using [PathCollector]
 * and then extracts contexts from the specific paths using [FromPathContextExtractor].
 */
class PathContextCollector<Path>(
  private val pathCollector: PathCollector<Path>,
  private val contextExtractor: FromPathContextExtractor<Path>
) : ContextCollector<Path> {
  override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int) {
    // Runs once, before any path is requested, so the extractor has the origin and offset before
    // its first contexts call.
    contextExtractor.prepare(origin, offset)
    // flatMapConcat handles paths one at a time, so each path's contexts are fully emitted before
    // the next path's, keeping path order.
    pathCollector.paths(origin, offset).flatMapConcat {
      contextExtractor.contexts(it)
    }.collect(this)
  }
}
