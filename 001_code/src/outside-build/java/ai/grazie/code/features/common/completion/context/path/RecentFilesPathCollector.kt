/*
 * Builds completion context from the files recently visited relative to an origin file. Recent
 * files from the activity provider pass through two filters that drop workspace-excluded files and
 * the origin itself. They then go through two wrappers that take this collector, and a final one
 * whose output is ContextPath values. Those values are forwarded to the caller's collector.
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

/**
 * Collects the recently visited files, skipping excluded ones and the origin itself.
 */
class RecentFilesPathCollector<Path>(
    internal val queriedLanguages: LanguageSet,
    internal val languageProvider: LanguageProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val editorActivityProvider: EditorActivityProvider<Path>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    internal val configuration: PathCollector.Configuration
) : PathCollector<Path> {
    /**
     * Runs as an extension on the downstream collector, so paths flow straight to whoever collects
     * them.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // The filters run lazily as elements arrive during collection, and their order means the
        // exclusion check runs first for every file.
        val recentPaths = editorActivityProvider.recentFiles(origin)
            .filter { !workspaceProvider.isExcluded(it) }
            .filter { it != origin }
            .let { RecentFilesPathCollectorEmitPathsInlinedFilterClosure3(it, this@RecentFilesPathCollector) }
            .let { RecentFilesPathCollectorEmitPathsInlinedFilterClosure4(it, this@RecentFilesPathCollector) }
            .let { RecentFilesPathCollectorEmitPathsInlinedMapClosure(it) }
        // Suspends until the whole chain has been collected and each resulting path emitted.
        emitAll(recentPaths)
    }
}
