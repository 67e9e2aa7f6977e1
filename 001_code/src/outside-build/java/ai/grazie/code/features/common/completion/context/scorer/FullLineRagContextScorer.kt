/*
 * Scores each collected context by how much its code snippet's set of token ids overlaps the token
 * ids of the origin text just before the cursor. prepare must run first, because it stores the
 * origin set under a private key that score reads. When that set is missing, score leaves every
 * context unscored.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.koog.rag.base.files.DocumentProvider

class FullLineRagContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val textEncoder: TextEncoder,
    private val chunkSize: Int,
) : PerItemContextScorer<Path> {

    // Stores the token ids of the last `chunkSize` lines before the offset in the origin document.
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        // Only text before offset counts. With chunkSize 2 and text "a\nb\nc" cut after "c", the
        // lines "b\nc" are encoded. A missing document returns before anything is stored.
        val originTokenIds =
            (
                documentProvider.document(origin.path)?.let { doc ->
                    calculateTokenIds(documentProvider.text(doc).take(offset).lines()
                        .takeLast(chunkSize)
                        .joinToString("\n"))
                } ?: return
            )
        origin.put(TokenIdsKey, originTokenIds)
    }

    // Scores a context by the IoU of its snippet's token ids with the origin's token ids.
    override suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int) {
        val originTokensToCompare = origin[TokenIdsKey]
            ?: return
        // A context without a snippet gets no FullLineRagKey value at all, rather than a zero.
        val contextTokensId = context[CodeSnippetKey]
            ?.let { snippet -> calculateTokenIds(snippet) }
            ?: return
        val score = calculateIoU(set1 = originTokensToCompare, set2 = contextTokensId)
        context[FullLineRagKey] = score
    }

    /**
     * toSet drops repeated ids, so how often a token occurs does not change the IoU.
     */
    private fun calculateTokenIds(text: String): Set<Int> = textEncoder.encodeAsIds(text, false).toSet()
}

private object TokenIdsKey : DataHolder.Key<Set<Int>>()
