/*
 * Emits the whole text of the file at a path as one context of type "file", with that text also
 * stored under FileContentKey; paths with no text produce no context.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.textByPath
import ai.koog.rag.base.files.DocumentProvider

import kotlinx.coroutines.flow.FlowCollector

class FullFileExtractor<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>
) : FromPathContextExtractor<Path> {
    companion object {
        /**
         * Type tag on every context this extractor emits.
         */
        val contextType: ContextType = ContextType("file", "File")
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
        path: ContextPath<Path>
    ) {
        // A null text from the provider ends the call without emitting, so a missing file yields
        // an empty result rather than an error.
        val content = documentProvider.textByPath(path.path) ?: return

        val context = CollectedContext(path.path, content, path.origin, contextType)
        context.put(FileContentKey, content)
        emit(context)
    }
}
