package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.Language
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Parses a file's text into its syntax tree. The language support hands one in.
 */
interface SyntaxNodeProvider<Path> {
    /**
     * The language picks how the text is parsed. The result is a SyntaxNode for the whole text.
     */
    suspend fun parse(text: CharSequence, language: Language): SyntaxNode
}
