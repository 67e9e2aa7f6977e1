/*
 * Passes to the downstream collector only the values that the workspace provider does not report
 * as excluded.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.WorkspaceProvider

import kotlinx.coroutines.flow.FlowCollector

class ProjectFilesFilterCollector<T>(
  private val downstream: FlowCollector<T>,
  private val provider: WorkspaceProvider<T>,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    // Kept values are forwarded in the order they arrive.
    if (!provider.isExcluded(value)) downstream.emit(value)
  }
}
