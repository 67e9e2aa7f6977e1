/*
 * Scores each collected context by calculateIoU over its unique lines and those of the origin
 * file. prepare caches the origin's unique lines on the origin path, and score reads that cache,
 * so score leaves contexts unscored unless prepare ran first.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.uniqueLines
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.textByPath
import ai.koog.rag.base.files.DocumentProvider

class FileLinesIOUContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val forceOriginalFile: Boolean = false,
) : PerItemContextScorer<Path> {

    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        // If the origin cannot be read, nothing is cached, so every score call returns early.
        val chars = documentProvider.charsByPath(origin.path) ?: return
        origin.put(FileLinesKey, chars.uniqueLines())
    }

    override suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int) {
        val originContent = origin.get(FileLinesKey) ?: return
        // Stored text comes first; the file is loaded by path only with forceOriginalFile, and
        // missing text skips scoring.
        val fileContent = context[FileContentKey] ?: run {
            if (!forceOriginalFile) return
            documentProvider.textByPath(context.path)
        } ?: return
        val score = originContent.calculateIoU(fileContent.uniqueLines())
        context.put(FileLinesIOUKey, score)
        // Keep the file text on the context so it is not loaded again
        context.put(FileContentKey, fileContent)
    }
}
