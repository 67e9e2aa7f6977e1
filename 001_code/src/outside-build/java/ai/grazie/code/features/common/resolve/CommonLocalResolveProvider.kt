/*
 * Resolves the identifier at a caret offset to the position of a matching declaration in the same
 * document. resolve reads the document text, parses it into a syntax tree and finds the identifier
 * covering the caret. It then searches the innermost enclosing scope and each outer scope in turn,
 * returning the first name child of a matching node whose text equals the caret's name. Subclasses
 * supply the language and the identifier, scope and match predicates, and may override
 * scopeFilter.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants

abstract class CommonLocalResolveProvider<Path : Any, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : LocalResolveProvider {
    abstract val language: Language

    abstract fun isIdentifier(node: SyntaxNode): Boolean

    abstract fun isScopeDefinition(node: SyntaxNode): Boolean

    abstract fun matches(node: SyntaxNode): Boolean

    /**
     * Gives scopeFilter overrides the caret identifier and the full document text.
     */
    data class NodeFilterContext(val identifierUnderCaret: SyntaxNode, val documentText: String)

    protected open fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean =
        notSiblingScope(node, currentScope)

    /**
     * Accepts the scope being searched or any node that is not a scope definition, so other nested
     * scopes are rejected.
     */
    protected open fun notSiblingScope(node: SyntaxNode, currentScope: SyntaxNode): Boolean =
        node == currentScope || !isScopeDefinition(node)

    private fun nameIdentifiers(node: SyntaxNode): Sequence<SyntaxNode> = node.children().filter { isIdentifier(it) }

    suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == language

    override suspend fun resolve(path: Path, caretOffset: Long): List<SourcePosition<Path>> {
        val documentText = Documents.textByPath(documentProvider, path) ?: return listOf()

        val tree = syntaxNodeProvider.parse(documentText, language)

        // The range includes endOffset, so a caret just after an identifier still picks it; the
        // first hit in descendant order wins.
        val identifierUnderCaret = tree.descendants().firstOrNull { it ->
            caretOffset in it.startOffset..it.endOffset && this.isIdentifier(it)
        } ?: return listOf()

        val nameUnderCaret = identifierUnderCaret.text

        // Null when no ancestor is a scope definition; generateSequence then yields nothing and
        // resolve returns an empty list.
        val currentScope = identifierUnderCaret.ancestors()
            .firstOrNull { this.isScopeDefinition(it) }

        val documentContext = NodeFilterContext(identifierUnderCaret, documentText)

        // Walks outward from the innermost scope through each enclosing scope
        val ancestorScopes = generateSequence(currentScope) { scopeNode ->
            scopeNode.ancestors(strict = true).firstOrNull { this.isScopeDefinition(it) }
        }

        // The first scope with a hit wins, so an inner declaration shadows an outer one of the
        // same name.
        val result = ancestorScopes.firstNotNullOfOrNull { scope ->
            scope
                .descendants { node -> scopeFilter(node, scope, documentContext) }
                .filter { node -> this.matches(node) }
                .firstNotNullOfOrNull { node ->
                    nameIdentifiers(node).find { it.text == nameUnderCaret }
                        ?.let { SourcePosition(path, it.startOffset.toInt()) }
                }
        }

        // Holds at most one position.
        return listOfNotNull(result)
    }
}
