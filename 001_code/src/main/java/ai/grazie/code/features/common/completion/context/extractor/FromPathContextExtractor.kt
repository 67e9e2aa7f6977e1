package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.flow.FlowCollector

interface FromPathContextExtractor<Path> {
  suspend fun prepare(origin: Path, offset: Int) {}
  suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
    path: ContextPath<Path>,
  )
}
