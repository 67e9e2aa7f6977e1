/*
 * Collecting this flow runs upstream through a PathDistanceFilterCollector bound to owner, passing
 * on only values whose owner.fs size is under owner.configuration.fileSizeLimit.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PathDistancePathCollectorEmitPathsInlinedSizeFilterClosure<T>(
  private val upstream: Flow<T>,
  private val owner: PathDistancePathCollector<T>
) : Flow<T> {
  override suspend fun collect(collector: FlowCollector<T>) {
    upstream.collect(PathDistanceFilterCollector(collector, owner))
  }
}
