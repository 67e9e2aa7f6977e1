/*
 * Scores each collected context by the cosine similarity between the TF-IDF vector of the origin
 * file's text and that of the context's file content, and stores the result under TFIDFKey. The
 * list score rebuilds the index, then prepare tokenizes the origin and every context that has
 * content, indexes only the context tokens and stores the origin vector. Per-context vectors are
 * built only after that, from the same finished index, so all vectors share length and term order.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.textByPath
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import ai.koog.rag.base.files.DocumentProvider
import kotlin.math.log
import kotlin.math.pow

/**
 * Implementation of [ContextScorer] which calculates cosine similarity between
 * TF-IDF vectors of current file being edited and all files in selected as a context.
 *
 * TF-IDF is simple representation of text
 * which captures statistically important words.
 */
public class FileTFIDFContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val maxIndexSize: Int? = null,
) : ContextScorer<Path> {

    /**
     * Replaced on each list score call, so document frequencies reflect only the current request.
     */
    private var documentIndex = DocumentIndex()

    override suspend fun score(
        contexts: List<CollectedContext<Path>>,
        origin: ContextPath<Path>,
        offset: Int,
    ) {
        // Each request indexes its own contexts; they come nearest first, only the first maxIndexSize are indexed and scored
        documentIndex = DocumentIndex()
        val indexed = maxIndexSize?.let { contexts.take(it) } ?: contexts
        prepare(indexed, origin)

        // Contexts beyond maxIndexSize, or without FileContentKey and therefore without TokensKey,
        // get no TFIDFKey.
        indexed.forEach { score(it, origin) }
    }

    private suspend fun prepare(
        contexts: List<CollectedContext<Path>>,
        origin: ContextPath<Path>,
    ) {
        // Without origin text nothing is stored, so every context's score returns early.
        val thisFileContent = documentProvider.textByPath(origin.path)
            ?: return
        val thisFileTokens = tokenize(thisFileContent)

        origin.put(TokensKey, thisFileTokens)

        contexts.forEach { context ->
            val content = context.get(FileContentKey)
                ?: return@forEach

            val tokens = tokenize(content)
            context.put(TokensKey, tokens)
            // The origin is never indexed, so idf counts only context documents.
            documentIndex.index(tokens)
        }

        // Computed after all indexing, so its length equals the final vocabulary size.
        origin.put(TFIDFArrayKey, documentIndex.tfIdf(thisFileTokens))
    }

    private fun score(context: CollectedContext<Path>, origin: ContextPath<Path>) {
        val thisFileTfIdf = origin.get(TFIDFArrayKey) ?: return
        val tokens = context.get(TokensKey) ?: return

        val tfIdf = documentIndex.tfIdf(tokens)
        context.put(TFIDFKey, DocumentIndex.cosineSimilarity(thisFileTfIdf, tfIdf))
    }

    /**
     * Inverse index allows to efficiently calculate TF-IDF vector of particular
     * context.
     */
    public class DocumentIndex {

        private val inverseIndex = mutableMapOf<String, MutableList<Int>>()
        private var numDocs = 0

        public fun index(doc: List<String>) {
            // toSet records each document id once per term, so the list size is the document
            // frequency.
            doc.toSet().forEach { inverseIndex.getOrPut(it) { mutableListOf() }.add(numDocs) }
            numDocs++
        }

        public fun tfIdf(doc: List<String>): DoubleArray {
            return inverseIndex.map { (term) ->
                tf(term, doc) * idf(term)
            }.toDoubleArray()
        }

        private fun idf(term: String): Double {
            // With 4 documents and a term found in 1 of them, this gives log2(4/2)+1 = 2; with the
            // term in all 4, it gives log2(4/5)+1 ≈ 0.68.
            return log(numDocs.toDouble() / (1.0 + (inverseIndex[term]?.size ?: 0)), 2.0) + 1
        }

        public companion object {
            public fun cosineSimilarity(a: DoubleArray, b: DoubleArray): Double {
                val scalarProduct = prod(a, b).sum()
                val norms = norm(a) * norm(b)
                // The result is zero when either vector is all zeros, for example when the tokens
                // share no indexed term.
                return if (norms == 0.0) 0.0 else scalarProduct / norms
            }

            private fun prod(a: DoubleArray, b: DoubleArray): DoubleArray = a.zip(b).map { it.first * it.second }.toDoubleArray()

            private fun norm(a: DoubleArray): Double = a.sumOf { it.pow(2) }.pow(0.5)

            /**
             * Relative frequency: for [a, b, a], tf(a) = 2/3; an empty doc gives 0.0.
             */
            private fun tf(term: String, doc: List<String>): Double =
                doc.groupBy { it }.let { groups ->
                    if (!groups.containsKey(term)) 0.0
                    else 1.0 * groups.getValue(term).size / groups.map { it.value.size }.sum()
                }
        }
    }

    private fun tokenize(text: String): List<String> = StandardWordTokenizer.tokenize(text).map { it.token }
}
