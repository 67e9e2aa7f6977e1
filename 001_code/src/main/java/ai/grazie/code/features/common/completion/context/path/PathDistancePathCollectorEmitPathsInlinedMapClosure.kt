/*
 * Collecting this flow collects upstream through a PathDistanceMapCollector, so each upstream
 * value arrives as a "Nearby" ContextPath.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PathDistancePathCollectorEmitPathsInlinedMapClosure<T>(private val upstream: Flow<T>) : Flow<ContextPath<T>> {
  override suspend fun collect(collector: FlowCollector<ContextPath<T>>) {
    upstream.collect(PathDistanceMapCollector(collector))
  }
}
