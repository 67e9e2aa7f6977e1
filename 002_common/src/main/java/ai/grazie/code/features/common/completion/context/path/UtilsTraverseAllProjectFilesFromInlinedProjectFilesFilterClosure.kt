/*
 * Wraps an upstream flow so that collecting it yields only the values the workspace provider does
 * not exclude, by routing each value through ProjectFilesFilterCollector.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.WorkspaceProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UtilsTraverseAllProjectFilesFromInlinedProjectFilesFilterClosure<T>(
  private val upstream: Flow<T>,
  private val provider: WorkspaceProvider<T>,
) : Flow<T> {

  override suspend fun collect(collector: FlowCollector<T>) {
    // Each call to collect collects the upstream again with a new filtering collector.
    upstream.collect(ProjectFilesFilterCollector(collector, provider))
  }
}
