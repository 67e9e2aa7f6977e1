/*
 * Streams the files found in the origin file's parent directory as context paths tagged
 * "Directory". Its one method chains flow filters, so each candidate is checked and emitted one by
 * one, and the calling collector receives them in listing order.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Collects paths for All other files in the current directory.
 *
 * For example:
 *     path/to/file/first/file_first_1.kt
 *     path/to/file/first/file_first_2.kt - Origin
 *     path/to/file/similar_name/file_below_1.kt
 *     path/to/file/file_2.kt
 *     path/to/file/file_3.kt
 *     path/to/file/file_4.kt
 *
 * will collect paths:
 *     path/to/file/first/file_first_1.kt
 */
class CurrentDirectoryFilesPathCollector<Path>(
    internal val queriedLanguages: LanguageSet,
    internal val languageProvider: LanguageProvider<Path>,
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    internal val configuration: PathCollector.Configuration,
) : PathCollector<Path> {
    /**
     * Emits nothing when the origin has no parent, since the whole safe-call chain then stops
     * before emitAll.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Filters run in order: workspace exclusions, the origin itself, language membership, then
        // a strict size check, so with a limit of 1000 a 1000-byte file is dropped.
        fs.parent(origin)
            ?.let { listDirectoryFiles(it, fs) }
            ?.filter { !workspaceProvider.isExcluded(it) }
            ?.filter { it != origin }
            ?.filter { languageProvider.language(it) in queriedLanguages }
            ?.filter { fs.size(it) < configuration.fileSizeLimit }
            ?.map { ContextPath(it, "Directory") }
            ?.let { emitAll(it) }
    }
}
