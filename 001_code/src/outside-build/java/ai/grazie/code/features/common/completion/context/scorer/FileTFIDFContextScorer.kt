/*
 * Scores each collected context by the cosine similarity between the TF-IDF vector of its word
 * tokens and the origin file's vector, and stores the result under TFIDFKey. Each batch call
 * rebuilds the index, tokenizes the origin and the contexts, indexes only the context tokens,
 * builds the origin vector once, and then scores every tokenized context against it. Token lists
 * cached under TokensKey link the two passes.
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
 * Use approach similar to [FileLinesIOUContextScorer], but with TF-IDF & cosine similarity.
 */
internal class FileTFIDFContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : ContextScorer<Path> {
    private var documentIndex = DocumentIndex()

    override suspend fun score(contexts: List<CollectedContext<Path>>, origin: ContextPath<Path>, offset: Int) {
        // A fresh index on each call means document frequencies come only from this batch of
        // contexts.
        documentIndex = DocumentIndex()
        prepare(contexts, origin)
        contexts.forEach { score(it, origin) }
    }

    private suspend fun prepare(contexts: List<CollectedContext<Path>>, origin: ContextPath<Path>) {
        val originFileContent = documentProvider.textByPath(origin.path) ?: return
        val originTokens = originFileContent.tokenize()
        origin.put(TokensKey, originTokens)

        contexts.forEach {
            // Contexts without collected content get no tokens, so they are not indexed and are
            // skipped later when scoring.
            val content = it.get(FileContentKey) ?: return@forEach
            val tokens = content.tokenize()

            it.put(TokensKey, tokens)
            documentIndex.index(tokens)
        }

        // The origin vector is built after indexing, so its dimensions cover every context term,
        // while terms found only in the origin get no dimension.
        origin.put(TFIDFArrayKey, documentIndex.tfIdf(originTokens))
    }

    private fun score(context: CollectedContext<Path>, origin: ContextPath<Path>) {
        val originTFIDFArray = origin.get(TFIDFArrayKey) ?: return

        val contextTokens = context.get(TokensKey) ?: return
        context.put(TFIDFKey, DocumentIndex.cosineSimilarity(originTFIDFArray, documentIndex.tfIdf(contextTokens)))
    }

    internal class DocumentIndex {
        private val inverseIndex = mutableMapOf<String, MutableList<Int>>()
        private var numDocs = 0

        fun index(doc: List<String>) {
            // Deduplicating first makes each posting list count documents rather than occurrences.
            doc.toSet().forEach { inverseIndex.getOrPut(it) { mutableListOf() }.add(numDocs) }
            ++numDocs
        }

        fun tfIdf(doc: List<String>): DoubleArray {
            // Dimensions follow the map's insertion order, so vectors built from the same index
            // line up element by element.
            return inverseIndex.map { (key, _) -> tf(key, doc) * idf(key) }.toDoubleArray()
        }

        private fun idf(term: String): Double {
            // Example: with 4 documents and the term in 1 of them, the result is log2(4/2)+1 = 2.
            return log(numDocs.toDouble() / (1.0 + (inverseIndex[term]?.size ?: 0)), 2.0) + 1
        }

        internal companion object {
            fun cosineSimilarity(a: DoubleArray, b: DoubleArray): Double =
                (a.norm() * b.norm()).let { norms -> if (norms == 0.0) 0.0 else a.prod(b).sum() / norms }

            private fun DoubleArray.prod(b: DoubleArray): DoubleArray = this.zip(b).map { it.first * it.second }.toDoubleArray()

            private fun DoubleArray.norm() = sumOf { it.pow(2) }.pow(0.5)

            private fun tf(term: String, doc: List<String>): Double {
                val frequency = doc.groupBy { it }
                if (!frequency.containsKey(term)) return 0.0
                // Returns the term's share of all tokens in doc, and an empty doc already returned
                // 0 above.
                return frequency[term]!!.size.toDouble() / frequency.map { it.value.size }.sum()
            }
        }
    }

    private fun String.tokenize(): List<String> {
        return StandardWordTokenizer.tokenize(this).map { it.token }
    }
}
