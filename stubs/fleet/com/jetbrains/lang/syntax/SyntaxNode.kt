// Stand-in for the Fleet syntax tree (not published here), written from its callers. The caller's parser
// (a SyntaxNodeProvider) builds the tree; offsets are those of the parsed text, the end exclusive.
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType

class SyntaxNode(
    val type: IElementType,
    val startOffset: Long,
    val endOffset: Long,
    val text: CharSequence,
    internal val childNodes: List<SyntaxNode> = emptyList(),
) {
    var parent: SyntaxNode? = null
        private set

    init {
        childNodes.forEach { it.parent = this }
    }

    override fun toString(): String = "$type($startOffset..$endOffset)"
}

fun SyntaxNode.children(): Sequence<SyntaxNode> = childNodes.asSequence()

/** This node (unless [strict]) and then its parents up to the root. */
fun SyntaxNode.ancestors(strict: Boolean = false): Sequence<SyntaxNode> =
    generateSequence(if (strict) parent else this) { it.parent }

/** This node and its descendants in pre-order; a node that [filter] rejects is skipped with its subtree. */
fun SyntaxNode.descendants(filter: (SyntaxNode) -> Boolean = { true }): Sequence<SyntaxNode> = sequence {
    if (filter(this@descendants)) {
        yield(this@descendants)
        childNodes.forEach { yieldAll(it.descendants(filter)) }
    }
}

fun SyntaxNode.findFirstChild(type: IElementType): SyntaxNode? = childNodes.firstOrNull { it.type == type }
