package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.koog.rag.base.files.DocumentProvider

/**
 * Implementation of the [ContextScorer] scorer using the token ids produced by [textEncoder].
 * General idea:
 * - extract last [chunkSize] lines of the current document before the offset...
 * - ...encode those lines with [textEncoder]...
 * - ...collect the set of unique token ids in it...
 * - ...do the similar for the code snippet of each context...
 * - ...and compare them via IoU approach.
 */
public class FullLineRagContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val textEncoder: TextEncoder,
    private val chunkSize: Int,
) : PerItemContextScorer<Path> {

    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        // Without a document no TokenIdsKey is stored, so score skips every context.
        val currentDocument = documentProvider.document(origin.path)
            ?: return

        // take clamps an offset past the end. With chunkSize=2 and "a\nb\nc", offset 5 keeps
        // "b\nc". The partial caret line counts as one line.
        val linesBeforeOffset = documentProvider.text(currentDocument)
            .take(offset)
            .lines()
            .takeLast(chunkSize)
            .joinToString("\n")

        origin.put(TokenIdsKey, calculateTokenIds(linesBeforeOffset))
    }

    override suspend fun score(
        context: CollectedContext<Path>,
        origin: ContextPath<Path>,
        offset: Int,
    ) {
        val originTokensToCompare = origin.get(TokenIdsKey)
            ?: return

        val snippet: String = context.get(CodeSnippetKey) ?: return
        val score = calculateIoU(originTokensToCompare, calculateTokenIds(snippet))

        context.put(FullLineRagKey, score)
    }

    private fun calculateTokenIds(text: String): Set<Int> {
        // Sets, so repeated tokens carry no extra weight in the IoU.
        return textEncoder.encodeAsIds(text, lastSep = false).toSet()
    }
}

/**
 * Private, so only this scorer reads or writes these ids.
 */
private object TokenIdsKey : DataHolder.Key<Set<Int>>()
