/*
 * Builds a context strategy that collects nothing. It uses an empty collector, no optimizers, a
 * single picker from noContextPicker, a workspace with no roots, a document provider that finds no
 * documents, and no cache. Only the common settings come from the given configuration.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.emptyContextCollector
import ai.grazie.code.features.common.completion.context.picker.noContextPicker
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

internal fun <Path> fileStrategy(configuration: FileStrategyConfiguration): ContextCollectionStrategy<Path> {
  return ContextCollectionStrategy(
    collector = emptyContextCollector(),
    optimizers = listOf(),
    pickers = listOf(noContextPicker()),
    workspaceProvider = object : WorkspaceProvider<Path> {
      // No path belongs to any workspace, so workspace-based lookups find nothing.
      override suspend fun findWorkspaceRoot(path: Path): Path? = null
      override suspend fun workspaceRoots(): Flow<Path> = emptyFlow()
    },
    documentProvider = object : DocumentProvider<Path, Any> {
      // Every lookup returns null, so no document object exists that could be passed to text
      // below.
      override suspend fun document(path: Path): Any? = null
      override suspend fun text(document: Any): CharSequence {
        // This is reachable only if something calls text directly, because document never returns
        // a document.
        error("Should not be called")
      }
    },
    commonStrategyConfiguration = configuration.commonStrategyConfiguration,
    cache = NoCache(),
  )
}
