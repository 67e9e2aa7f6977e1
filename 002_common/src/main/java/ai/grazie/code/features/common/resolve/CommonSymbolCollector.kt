/*
 * Collects symbol definitions from one file by parsing its text for the subclass's language and
 * walking the syntax tree, visiting only nodes that nodeFilter accepts. Each visited node whose
 * type is in the matched set yields a definition made from its identifier child's text and start
 * offset, plus an optional label for the node type. Subclasses supply the language, identifier
 * type and the ignored and matched token sets.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.visitDescendants
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.koog.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class CommonSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : SymbolCollector<Path> {
    abstract fun getLanguage(): Language
    abstract fun getIdentifierType(): IElementType
    abstract fun getIgnoredTypes(): TokenSet
    abstract fun getMatchedTypes(): TokenSet
    /**
     * Returning null by default leaves the definition's third argument null unless a subclass maps
     * the node type.
     */
    open fun nodeTypeToStr(nodeType: IElementType): String? = null

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == getLanguage()

    protected open fun getIdentifierNode(node: SyntaxNode): SyntaxNode? = node.findFirstChild(getIdentifierType())

    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
        // When the document provider has no text for the path, an empty list is returned and
        // nothing is parsed.
        val text = documentProvider.charsByPath(path) ?: return listOf()
        val result = mutableListOf<SymbolDefinition>()
        syntaxNodeProvider.parse(text, getLanguage())
            .visitDescendants(::nodeFilter) { node ->
                if (node.elementTypeIn(getMatchedTypes())) {
                    // A matched node with no identifier child is skipped and adds nothing.
                    getIdentifierNode(node)?.let { identifierNode ->
                        result.add(
                            SymbolDefinition(
                                identifierNode.getTextAsStr(),
                                identifierNode.startOffset.toInt(),
                                (node.type as? IElementType)?.let(::nodeTypeToStr)
                            )
                        )
                    }
                }
            }
        return result
    }

    /**
     * By default, any node whose type is in getIgnoredTypes is rejected; subclasses may override
     * this to change which nodes the walk reaches.
     */
    protected open fun nodeFilter(node: SyntaxNode): Boolean = !node.elementTypeIn(getIgnoredTypes())
}
