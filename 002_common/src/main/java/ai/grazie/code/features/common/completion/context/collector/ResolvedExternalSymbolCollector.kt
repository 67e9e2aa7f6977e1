/*
 * Streams the files that symbols referenced near a cursor resolve to, as completion context paths.
 * emitPaths collects references at the offset and resolves each one concurrently. It drops results
 * in the origin file or in files at or over the size limit, then passes them through distinct.
 * Each survivor becomes a ContextPath tagged "ExternalSymbol" that carries the resolved result
 * under SourcePositionKey.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map

class ResolvedExternalSymbolCollector<Path, Reference>(
    private val referenceProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    private val resolveProvider: ResolveProvider<Path, Reference>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val configuration: Configuration,
) : PathCollector<Path> {
    data class Configuration(
        val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT,
        // Values below 1 fall back to DEFAULT_CONCURRENCY
        val concurrency: Int = -1,
    )

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        /**
         * Both providers must accept the origin, otherwise nothing is emitted.
         */
        if (!referenceProvider.isApplicable(origin)) return
        if (!resolveProvider.isApplicable(origin)) return

        /**
         * A concurrency of 0 or -1 uses DEFAULT_CONCURRENCY, while 4 merges up to four resolve
         * flows at once.
         */
        referenceProvider.collectReferences(origin, offset).flatMapMerge(configuration.concurrency.takeIf { it > 0 } ?: DEFAULT_CONCURRENCY) {
            resolveProvider.resolve(origin, it)
        }.filter {
            it.path != origin
        }.filter {
            // The comparison is strict, so a file exactly at fileSizeLimit is dropped.
            fs.size(it.path) < configuration.fileSizeLimit
        }.distinct().map {
            ContextPath(it.path, "ExternalSymbol").apply { put(SourcePositionKey, it) }
        }.also {
            emitAll(it)
        }
    }
}
