/*
 * Provides one stateless extractor that emits no contexts for any path, handed out to callers
 * under every Path type.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.flow.FlowCollector

private object EmptyFromPathContextExtractor : FromPathContextExtractor<Any> {
  override suspend fun FlowCollector<CollectedContext<Any>>.emitContextsFromPath(
    path: ContextPath<Any>,
  ) {
  }
}

@Suppress("UNCHECKED_CAST")
fun <Path> emptyFromPathContextExtractor(): FromPathContextExtractor<Path> {
  // The unchecked cast is sound in practice because the object never reads the path or emits
  // anything.
  return EmptyFromPathContextExtractor as FromPathContextExtractor<Path>
}
