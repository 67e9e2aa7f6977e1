/*
 * Parses toy text in one regex pass with a stack of open blocks, turning each match into a syntax
 * node with its offsets and text. This gives the resolve and symbol tests a real tree to walk.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path

/**
 * A toy language of the tests, in files `*.toy`: `let name` defines a name, a bare word uses one, and
 * `{ … }` is a block. The file and each block are scopes.
 */
object Toy : SyntaxNodeProvider<Path> {
    val language = Language("toy")
    val FILE = IElementType("FILE")
    val BLOCK = IElementType("BLOCK")
    val LET = IElementType("LET")
    val IDENTIFIER = IElementType("IDENTIFIER")

    override suspend fun parse(text: CharSequence, language: Language): SyntaxNode {
        // Each entry pairs a block's start offset with the children collected so far, and the
        // bottom entry is the file.
        val open = ArrayDeque(listOf(0 to mutableListOf<SyntaxNode>()))
        // The let alternative comes before the bare word, so "let x" is a single LET match, while
        // a lone "let" becomes an identifier.
        for (match in Regex("""\{|}|let\s+(\w+)|\w+""").findAll(text)) {
            val (start, end) = match.range.first to match.range.last + 1
            val name = match.groups[1]
            when {
                match.value == "{" -> open.addLast(start to mutableListOf())
                // A closing brace pops its block and adds it to the parent, spanning from brace to
                // brace. An unmatched brace makes parse throw, either here or at single().
                match.value == "}" -> open.removeLast().let { (blockStart, children) -> open.last().second += node(BLOCK, blockStart, end, text, children) }
                // The IDENTIFIER child covers just the name. For "let ab" at offset 0, it spans 4
                // to 6 inside the LET's 0 to 6.
                name != null -> open.last().second += node(LET, start, end, text, listOf(node(IDENTIFIER, name.range.first, end, text)))
                else -> open.last().second += node(IDENTIFIER, start, end, text)
            }
        }
        return node(FILE, 0, text.length, text, open.single().second)
    }

    /**
     * Converts the Int offsets to the Long offsets that SyntaxNode takes, and copies the covered
     * slice of text.
     */
    private fun node(type: IElementType, start: Int, end: Int, text: CharSequence, children: List<SyntaxNode> = emptyList()) =
        SyntaxNode(type, start.toLong(), end.toLong(), text.subSequence(start, end).toString(), children)
}
