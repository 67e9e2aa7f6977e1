package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder
import ai.grazie.code.features.common.uniqueLines
import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.textByPath
import ai.koog.rag.base.files.DocumentProvider

/**
 * Use Intersection over Union (IoU) on the set of unique lines between the origin file and the file in the context.
 *
 * When [forceOriginalFile] is set, a context without collected content is read through the document provider.
 */
public class FileLinesIOUContextScorer<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val forceOriginalFile: Boolean = false,
) : PerItemContextScorer<Path> {
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        // An unreadable origin stores no lines, so score later leaves every context without an
        // IoU.
        val originFileContent = documentProvider.charsByPath(origin.path) ?: return
        origin.put(FileLinesKey, originFileContent.uniqueLines())
    }

    override suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int) {
        // Relies on prepare having run for this origin; without stored lines the context stays
        // unscored.
        val originLines = origin.get(FileLinesKey) ?: return

        val contextContent = context.get(FileContentKey) ?: run {
            if (!forceOriginalFile) return

            // Read from the provider only when forced; a missing document also leaves the context
            // unscored.
            documentProvider.textByPath(context.path) ?: return
        }

        val iou = calculateIoU(originLines, contextContent.uniqueLines())
        context.put(FileLinesIOUKey, iou)
        // Stores text read from the provider so the context now carries its content too.
        context.put(FileContentKey, contextContent)
    }
}

private object FileLinesKey : DataHolder.Key<Set<String>>()
