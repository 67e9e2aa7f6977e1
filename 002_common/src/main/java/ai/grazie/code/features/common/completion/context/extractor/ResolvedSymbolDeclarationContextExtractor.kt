/*
 * Emits at most one context per path, holding the declaration text found at the path's source
 * position. It first checks that the provider applies to the path, then reads the
 * SourcePositionKey value stored on the path and asks the provider for the declaration at that
 * offset. It emits nothing if the provider does not apply, the position is absent or the
 * declaration text is blank.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.collector.SourcePositionKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Provides resolved symbol declaration by position in code.
 */
class ResolvedSymbolDeclarationContextExtractor<Path>(
    private val declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>
) : FromPathContextExtractor<Path> {
    companion object {
        /**
         * Type tag attached to every context this extractor emits.
         */
        val contextType = ContextType("resolved-declaration", "ResolvedDeclaration")
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
        path: ContextPath<Path>
    ) {
        if (!declarationByOffsetProvider.isApplicable(path.path)) return

        val position = path.get(SourcePositionKey) ?: return
        val content = declarationByOffsetProvider.getDeclaration(path.path, position.offset)
        // Blank or whitespace-only declaration text counts as no result, so no context is emitted.
        if (content.isBlank()) return

        val context = CollectedContext(
            path = path.path,
            content = content,
            origin = path.origin,
            type = contextType,
        )

        emit(context)
    }
}
