/*
 * Turns each context path into collected context holding the declaration text the provider returns
 * at the path's stored source position. A path yields nothing if the provider rejects it or it
 * carries no position.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.collector.SourcePositionKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider

import kotlinx.coroutines.flow.FlowCollector

public class ResolvedSymbolDeclarationContextExtractor<Path : Any>(
    private val declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
) : FromPathContextExtractor<Path> {
    override suspend fun prepare(origin: Path, offset: Int) {
        super.prepare(origin, offset)
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        if (!declarationByOffsetProvider.isApplicable(path.path)) return
        // The position is read from data attached to the path; without it nothing is emitted.
        val position = path.get(SourcePositionKey) ?: return
        val content = declarationByOffsetProvider.getDeclaration(path.path, position.offset)
        // Empty or whitespace-only declaration text is dropped.
        if (content.isBlank()) return
        emit(CollectedContext(path.path, content, path.origin, contextType))
    }

    public companion object {
        /**
         * Tag given to each context this extractor emits.
         */
        public val contextType: ContextType = ContextType(
            id = "resolved-declaration",
            presentation = "ResolvedDeclaration",
        )
    }
}
