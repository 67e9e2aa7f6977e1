/*
 * Streams the editor's recently visited files as completion context, tagging each one "Recent".
 * The collector pipes the recent-file flow from the activity provider through workspace, origin,
 * language and size checks. An optional limit then caps how many survivors are emitted.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.FileSystemProvider

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take

/**
 * Collects the recently visited files, skipping excluded ones and the origin itself.
 */
public class RecentFilesPathCollector<Path>(
    private val queriedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val editorActivityProvider: EditorActivityProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val configuration: PathCollector.Configuration,
    private val limit: Int? = null,
) : PathCollector<Path> {

    // Recent files that are not excluded, not the origin, in a queried language and below the size limit.
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path, offset: Int
    ) {
        // The take runs after every filter, so the limit counts kept files: with limit 2 and
        // recent files [excluded, a, b, c], a and b are emitted. A null limit passes the whole
        // flow through. The size check is strict, so a file exactly at fileSizeLimit is dropped.
        emitAll(
            editorActivityProvider.recentFiles(origin)
                .filter { !workspaceProvider.isExcluded(it) }
                .filter { it != origin }
                .filter { languageProvider.language(it) in queriedLanguages }
                .filter { fs.size(it) < configuration.fileSizeLimit }
                .map { ContextPath(it, "Recent") }
                .let { paths -> limit?.let { paths.take(it) } ?: paths }
        )
    }
}
