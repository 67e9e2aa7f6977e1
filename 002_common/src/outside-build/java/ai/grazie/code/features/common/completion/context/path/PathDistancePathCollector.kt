/*
 * Emits candidate context files near an origin file, labelled "Nearby". It walks project files
 * starting from the origin's parent directory, using traverseAllProjectFilesFrom. It keeps a file
 * only if it is not the origin, its language is in the queried set, and it is under the configured
 * size limit.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.traverseAllProjectFilesFrom
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class PathDistancePathCollector<Path>(
    private val queriedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val configuration: PathCollector.Configuration
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // When the origin has no parent directory, nothing is emitted and the flow completes
        // empty.
        val parentDir = fs.parent(origin) ?: return
        // The filters run in order for each path, so fs.size is read only for files that pass the
        // language check. The size check is strict: a file exactly fileSizeLimit bytes long is
        // dropped.
        emitAll(
            traverseAllProjectFilesFrom(listOf(parentDir), fs, workspaceProvider)
                .filter { filePath ->
                    filePath != origin
                }
                .filter { filePath ->
                    languageProvider.language(filePath) in queriedLanguages
                }
                .filter { filePath ->
                    fs.size(filePath) < configuration.fileSizeLimit
                }
                .map { filePath ->
                    ContextPath(filePath, "Nearby")
                }
        )
    }
}
