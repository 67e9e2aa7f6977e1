/*
 * Defines extractors that emit CollectedContext items for one ContextPath into a FlowCollector,
 * with an optional prepare step per origin and offset that does nothing by default.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

interface FromPathContextExtractor<Path> {
  suspend fun prepare(origin: Path, offset: Int) {}
  suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
    path: ContextPath<Path>,
  )
}

/**
 * Cold flow: emitContextsFromPath runs anew on each collection, and prepare is not called here.
 */
fun <Path> FromPathContextExtractor<Path>.contexts(path: ContextPath<Path>): Flow<CollectedContext<Path>> = flow {
    emitContextsFromPath(path)
}
