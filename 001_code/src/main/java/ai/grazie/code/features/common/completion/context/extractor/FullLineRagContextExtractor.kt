/*
 * Cuts a file's text into windows of whole lines and emits one context per window for RAG
 * retrieval. The text is first cut at the caret offset when the path carries one. Each context's
 * text is the window followed by a few continuation lines. Alongside it go the full file content,
 * the bare window, its character range and the continuation on its own. Window length, step
 * between windows, continuation length and whether a short final window is kept come from
 * Configuration.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.textByPath
import ai.koog.rag.base.files.DocumentProvider

import kotlinx.coroutines.flow.FlowCollector

/**
 * Calculates contexts for rag searching.
 *
 * For each file, it splits code into snippets, aligned by code lines.
 * Such snippets act as RAG items for retrieval.
 *
 * It supports such options as a size of snippet (e.g., a number of lines)
 * or overlapping size of snippet.
 */
class FullLineRagContextExtractor<Path, Document>(
    private val configuration: Configuration,
    private val documentProvider: DocumentProvider<Path, Document>,
) : FromPathContextExtractor<Path> {
    companion object {
        val contextType: ContextType = ContextType("full-line-rag-snippet", "Snippet")
    }

    /**
     * chunkStride must be positive, because Kotlin's step throws otherwise; a stride below
     * chunkSize makes windows overlap, and one above it skips lines.
     */
    data class Configuration(
        val chunkSize: Int = DEFAULT_CHUNK_SIZE,
        val chunkStride: Int = DEFAULT_CHUNK_STRIDE,
        val dropLast: Boolean = DEFAULT_DROP_LAST,
        val chunkContinuationSize: Int = DEFAULT_CHUNK_CONTINUATION_SIZE
    ) {
        companion object {
            const val DEFAULT_CHUNK_SIZE = 8
            const val DEFAULT_CHUNK_STRIDE = 8
            const val DEFAULT_DROP_LAST = false
            const val DEFAULT_CHUNK_CONTINUATION_SIZE = 4
        }
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
        path: ContextPath<Path>
    ) {
        val content = documentProvider.textByPath(path.path) ?: return
        // The current file (see CurrentPathCollector) is cut at the caret: no chunk reaches past it
        val text = path[OffsetKey]?.let { content.take(it) } ?: content

        val lineRanges = text.lineRanges(false).toList()
        // With no line ranges this is -1, the range is empty and nothing is emitted.
        val windowLastIndex = lineRanges.size - 1

        // Example with 20 lines and the defaults: windows start at 0, 8 and 16 and end at 8, 16
        // and 20; continuations cover 8..12, 16..20 and nothing.
        for (chunkStart in 0..windowLastIndex step configuration.chunkStride) {
            val chunkEndExclusive = minOf(
                chunkStart + configuration.chunkSize,
                lineRanges.size
            )

            // With dropLast, the first window shorter than chunkSize ends the loop; in the 20-line
            // example the 4-line window at 16 is dropped.
            if (configuration.dropLast && chunkEndExclusive - chunkStart < configuration.chunkSize) {
                break
            }

            val continuationEndExclusive = minOf(chunkEndExclusive + configuration.chunkContinuationSize, lineRanges.size)

            // Ranges index into content, which is correct because text is a prefix of content.
            val snippet = lineRanges.subList(chunkStart, chunkEndExclusive).joinToString("\n") { it.substring(content) }
            val continuation = lineRanges.subList(chunkEndExclusive, continuationEndExclusive).joinToString("\n") { it.substring(content) }
            // Dropping an empty continuation avoids a trailing newline on the last window.
            val snippetWithContinuation = listOf(snippet, continuation).filter { it.isNotEmpty() }.joinToString(separator = "\n")

            val context = CollectedContext(path.path, snippetWithContinuation, path.origin, contextType)
            context.put(FileContentKey, content)
            context.put(CodeSnippetKey, snippet)
            // Character span in content from the window's first line start to its last line end,
            // with the continuation excluded.
            context.put(
                CodeSnippetRangeKey,
                TextRange(
                    lineRanges[chunkStart].start,
                    lineRanges[chunkEndExclusive - 1].endExclusive
                )
            )
            context.put(
                SnippetContinuationKey,
                continuation
            )
            emit(context)
        }
    }
}
