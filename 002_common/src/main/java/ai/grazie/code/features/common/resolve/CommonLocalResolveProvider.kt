/*
 * Resolves the identifier at a caret offset to a definition in the same file. It parses the
 * document text and searches the enclosing scopes from the innermost outwards. Subclasses supply
 * the language and three element-type sets: identifier tokens, scope-opening nodes and nodes that
 * can declare a name. In each scope, declaring nodes are checked for a direct identifier child
 * with the same text, and the first hit ends the search.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.koog.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.runBlocking

abstract class CommonLocalResolveProvider<Path, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : LocalResolveProvider<Path, Long> {
    abstract val language: Language
    abstract val identifierType: IElementType
    abstract val scopeDefinitionElementTypes: TokenSet
    abstract val matchNodeTypes: TokenSet

    /**
     * Blocks the calling thread until the suspending language lookup finishes, because this
     * override is not suspending.
     */
    override fun isApplicable(path: Path): Boolean =
        runBlocking { languageProvider.language(path) } == language

    override suspend fun resolve(path: Path, caretOffset: Long): List<SourcePosition<Path>> {
        val text = documentProvider.textByPath(path)
            ?: return emptyList()
        val rootNode = syntaxNodeProvider.parse(text, language)

        // The range test is inclusive at both ends. For an identifier spanning 10 to 13, a caret
        // at 13, just after its last character, still selects it.
        val identifierUnderCaret = rootNode.descendants()
            .firstOrNull { caretOffset >= it.startOffset && caretOffset <= it.endOffset && isIdentifier(it) }
            ?: return emptyList()
        val nameUnderCaret = identifierUnderCaret.text

        // Stays null when no ancestor defines a scope; the loop then never runs and the result is
        // empty.
        var scope = identifierUnderCaret.ancestors().firstOrNull(::definesScope)
        val nodeFilterContext = NodeFilterContext(identifierUnderCaret, text)
        // Walk outwards through the enclosing scopes until a matching definition is found
        while (scope != null) {
            val currentScope: SyntaxNode = scope
            val position = currentScope
                .descendants { scopeFilter(it, currentScope, nodeFilterContext) }
                .filter(::isMatchNode)
                .firstNotNullOfOrNull { node ->
                    nameIdentifiers(node).firstOrNull { it.text == nameUnderCaret }
                        ?.let { SourcePosition(path, it.startOffset.toInt()) }
                }

            // Returns only the first match in the innermost scope that has one, so an inner
            // definition shadows an outer one with the same name.
            if (position != null) return listOf(position)

            scope = currentScope.ancestors(true).firstOrNull { definesScope(it) }
        }

        return emptyList()
    }

    private fun isMatchNode(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)
    /**
     * Gets the caret identifier and document text through the context for overrides; the default
     * ignores them.
     */
    protected open fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean =
        notSiblingScope(node, currentScope)

    /**
     * Keeps the current scope itself but rejects every other scope-defining node met in the
     * descent.
     */
    protected open fun notSiblingScope(node: SyntaxNode, currentScope: SyntaxNode): Boolean =
        node == currentScope || !definesScope(node)

    data class NodeFilterContext(
        val identifierUnderCaret: SyntaxNode,
        val documentText: String,
    )

    private fun isIdentifier(node: SyntaxNode): Boolean = node.type == identifierType
    private fun definesScope(node: SyntaxNode): Boolean = node.elementTypeIn(scopeDefinitionElementTypes)
    /**
     * Only direct children are checked, so an identifier nested deeper inside a declaring node is
     * not taken as its name.
     */
    private fun nameIdentifiers(node: SyntaxNode): Sequence<SyntaxNode> =
        node.children().filter(::isIdentifier)
}
