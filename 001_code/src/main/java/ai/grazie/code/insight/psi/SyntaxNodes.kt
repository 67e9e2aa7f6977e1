package ai.grazie.code.insight.psi

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants

/**
 * Converts the node's CharSequence text to a String for APIs that need one.
 */
fun SyntaxNode.getTextAsStr(): String = text.toString()

fun SyntaxNode.elementTypeIn(tokenSet: TokenSet): Boolean = type in tokenSet

/**
 * Visits this node and its descendants in pre-order, skipping each subtree whose root [filter] rejects.
 */
fun SyntaxNode.visitDescendants(filter: (SyntaxNode) -> Boolean, visitor: (SyntaxNode) -> Unit) =
    descendants(filter).forEach(visitor)
