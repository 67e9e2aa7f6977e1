/*
 * Emits the files that sit beside the origin file as completion context paths. The origin's parent
 * directory is listed. Each entry is kept only if the workspace does not exclude it, it is not the
 * origin, its language is in the queried set, and it is under the size limit. Each kept file
 * becomes a non-sink ContextPath.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.listDirectoryFiles
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

internal class CurrentDirectoryFilesPathCollector<Path>(
    private val queriedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val configuration: PathCollector.Configuration
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int
    ) {
        // A root origin with no parent emits nothing.
        val parent = fs.parent(origin) ?: return
        // The size check is strict: with a limit of 1000, a 1000-byte file is dropped.
        listDirectoryFiles(parent, fs)
            .filter { p -> !workspaceProvider.isExcluded(p) }
            .filter { p -> p != origin }
            .filter { p -> queriedLanguages.contains(languageProvider.language(p)) }
            .filter { p -> fs.size(p) < configuration.fileSizeLimit }
            .map { path ->
                ContextPath(path, sink = false)
            }
            .also { emitAll(it) }
    }
}
