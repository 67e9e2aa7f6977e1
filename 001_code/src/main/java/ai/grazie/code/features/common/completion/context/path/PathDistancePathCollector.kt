package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter

/**
 * Collects context paths from the project files reachable from the parent directory of the origin path.
 *
 * The origin itself is skipped, and only files whose language is one of the queried languages are kept.
 */
class PathDistancePathCollector<Path>(
    internal val queriedLanguages: LanguageSet,
    internal val languageProvider: LanguageProvider<Path>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    internal val configuration: PathCollector.Configuration,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // An origin with no parent directory yields no paths at all, rather than an error.
        val parentDir = fs.parent(origin) ?: return

        // Traversal starts at the parent directory, so sibling files are reached. The origin is
        // dropped so it never appears as its own context.
        val projectFiles = traverseAllProjectFilesFrom(listOf(parentDir), fs, workspaceProvider)
            .filter { it != origin }
            .filter { languageProvider.language(it) in queriedLanguages }

        // Files pass the size filter first, and only those left are mapped into context paths.
        emitAll(
            PathDistancePathCollectorEmitPathsInlinedMapClosure(
                PathDistancePathCollectorEmitPathsInlinedSizeFilterClosure(projectFiles, this@PathDistancePathCollector)
            )
        )
    }
}
