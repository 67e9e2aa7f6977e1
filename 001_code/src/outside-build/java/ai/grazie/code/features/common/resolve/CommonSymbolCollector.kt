/*
 * Reads a file's text, parses it with the subclass's language and walks the syntax tree to collect
 * named symbol definitions. Subclasses supply the language and node predicates: isIgnored feeds
 * nodeFilter, which steers the walk, while matches picks nodes whose identifier child becomes a
 * SymbolDefinition.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.visitDescendants
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class CommonSymbolCollector<Path>(
  private val languageProvider: LanguageProvider<Path>,
  private val documentProvider: DocumentProvider<Path, *>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : SymbolCollector<Path> {
  /**
   * One language serves both the applicability check and the parser choice, keeping them
   * consistent.
   */
  abstract fun getLanguage(): Language

  abstract fun isIdentifier(node: SyntaxNode): Boolean
  abstract fun isIgnored(node: SyntaxNode): Boolean
  abstract fun matches(node: SyntaxNode): Boolean

  /**
   * Definitions carry a null type unless a subclass overrides this.
   */
  open fun nodeToTypeStr(node: SyntaxNode): String? = null

  override suspend fun isApplicable(path: Path): Boolean {
    return languageProvider.language(path) == getLanguage()
  }

  protected open fun getIdentifierNode(node: SyntaxNode): SyntaxNode? = node.findFirstChild(::isIdentifier)

  override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
    // A path with no document yields an empty list.
    val text = Documents.charsByPath(documentProvider, path) ?: return emptyList()
    val result = mutableListOf<SymbolDefinition>()

    val parsedFile = syntaxNodeProvider.parse(text, getLanguage())
    // Walk the tree, skipping ignored subtrees, and record every matching node that has an identifier
    visitDescendants(parsedFile, { node -> nodeFilter(node) }) { node ->
      if (matches(node)) {
        // A matching node without an identifier adds nothing.
        val nameIdentifier = getIdentifierNode(node) ?: return@visitDescendants
        val nameStr = nameIdentifier.getTextAsStr()
        val type = nodeToTypeStr(node)
        // The offset is the identifier's start, not the matched node's.
        result += SymbolDefinition(nameStr, nameIdentifier.startOffset.toInt(), type)
      }
    }

    return result
  }

  protected open fun nodeFilter(node: SyntaxNode): Boolean = !isIgnored(node)
}
