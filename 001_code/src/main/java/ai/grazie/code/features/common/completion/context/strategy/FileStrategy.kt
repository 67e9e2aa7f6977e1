/*
 * Builds a context collection strategy that gathers no extra context: the collector is empty, no
 * scorers run, the only picker is noContextPicker, and both providers report nothing. The only
 * setting it uses is the current-file length limit taken from FileStrategyConfiguration.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.emptyContextCollector
import ai.grazie.code.features.common.completion.context.picker.noContextPicker
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * A factory method for creating a [ContextCollectionStrategy] for the full file data.
 */
public fun <Path> fileStrategy(configuration: FileStrategyConfiguration): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        contextCollector = emptyContextCollector(),
        scorers = emptyList(),
        pickers = listOf(noContextPicker()),
        workspaceProvider = object : WorkspaceProvider<Path> {
            // Every path gets null as its workspace root, and workspaceRoots below yields an empty
            // flow.
            override suspend fun findWorkspaceRoot(path: Path): Path? = null

            override suspend fun workspaceRoots(): Flow<Path> = emptyFlow()
        },
        // No documents are ever provided, so their text is never requested.
        documentProvider = object : DocumentProvider<Path, Any> {
            // Since document is null for every path, there is never a document to hand to text.
            override suspend fun document(path: Path): Any? = null

            override suspend fun text(document: Any): CharSequence = error("Should not be called")
        },
        configuration = configuration.commonStrategyConfiguration,
        cache = NoCache()
    )
