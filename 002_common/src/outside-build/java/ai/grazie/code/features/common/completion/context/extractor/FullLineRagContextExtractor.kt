/*
 * Splits a file into line windows and emits one snippet context per window. The file text comes
 * from the document provider and is split into line ranges. Start indices then advance by
 * chunkStride, and each window takes chunkSize lines as the snippet plus the next
 * chunkContinuationSize lines as its continuation. Each context's content is the snippet followed
 * by the continuation. The full file text, the bare snippet, its character range and the
 * continuation are attached as keys.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.TextRange
import ai.koog.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Context extractor that splits a file into line chunks and emits each chunk,
 * followed by its continuation lines, as a snippet context.
 */
class FullLineRagContextExtractor<Path, Document>(
    private val configuration: Configuration,
    private val documentProvider: DocumentProvider<Path, Document>,
) : FromPathContextExtractor<Path> {
    /**
     * When chunkStride equals chunkSize (both 8 by default) the windows tile the file without
     * overlap. A smaller stride makes them overlap, and a larger one skips lines. The stride must
     * be positive, since Kotlin's step throws IllegalArgumentException otherwise.
     */
    data class Configuration(
        val chunkSize: Int = DEFAULT_CHUNK_SIZE,
        val chunkStride: Int = DEFAULT_CHUNK_STRIDE,
        val dropLast: Boolean = DEFAULT_DROP_LAST,
        val chunkContinuationSize: Int = DEFAULT_CHUNK_CONTINUATION_SIZE,
    ) {
        companion object {
            const val DEFAULT_CHUNK_SIZE = 8
            const val DEFAULT_CHUNK_STRIDE = 8
            const val DEFAULT_DROP_LAST = false
            const val DEFAULT_CHUNK_CONTINUATION_SIZE = 4
        }
    }

    companion object {
        val contextType = ContextType("full-line-rag-snippet", "Snippet")
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
        path: ContextPath<Path>
    ) {
        // If the provider has no text for the path, nothing is emitted.
        val content = Documents.textByPath(documentProvider, path.path) ?: return
        val lineRanges = Documents.lineRanges(content).toList()

        for (start in lineRanges.indices step configuration.chunkStride) {
            val end = minOf(start + configuration.chunkSize, lineRanges.size)
            // With dropLast, an incomplete trailing chunk ends the extraction
            if (configuration.dropLast && end - start < configuration.chunkSize) break
            val continuationEnd = minOf(end + configuration.chunkContinuationSize, lineRanges.size)

            val snippet = lineRanges.subList(start, end).joinToString("\n") { line -> line.substring(content) }
            val snippetContinuation = lineRanges.subList(end, continuationEnd)
                .joinToString("\n") { line -> line.substring(content) }

            // Dropping empty parts prevents a trailing newline when a window has no continuation,
            // as the last window does.
            val snippetWithContinuation =  listOf(snippet, snippetContinuation)
                .filter { it.isNotEmpty() }
                .joinToString("\n")

            val context = CollectedContext(
                path = path.path,
                content = snippetWithContinuation,
                origin = path.origin,
                type = contextType,
            )
            context.put(FileContentKey, content)
            context.put(CodeSnippetKey, snippet)
            // The range runs from the start of the window's first line to the exclusive end of its
            // last line.
            context.put(
                CodeSnippetRangeKey,
                TextRange(lineRanges[start].start, lineRanges[end - 1].endExclusive)
            )
            context.put(SnippetContinuationKey, snippetContinuation)

            emit(context)
        }
    }
}
