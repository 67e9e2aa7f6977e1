package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.paths
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapConcat

/**
 * Implementation of [ContextCollector] that combines [PathCollector] and [FromPathContextExtractor].
 *
 * @param pathCollector the service for fetching paths
 * @param contextExtractor utility-class that extracts contexts from path
 */
class PathContextCollector<Path>(
  private val pathCollector: PathCollector<Path>,
  private val contextExtractor: FromPathContextExtractor<Path>
) : ContextCollector<Path> {

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int) {
    // Runs once per call, before any path is fetched or any context is extracted.
    contextExtractor.prepare(origin, offset)
    // flatMapConcat keeps paths in order: every context of one path is emitted before extraction
    // of the next path begins.
    return pathCollector.paths(origin, offset)
      .flatMapConcat { path -> contextExtractor.contexts(path) }
      .collect(this@emitContexts)
  }
}
