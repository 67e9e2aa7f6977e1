/*
 * Union helpers that combine a TokenSet with another TokenSet or a set of element types.
 */
package ai.grazie.code.features.common.resolve

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

fun TokenSet.plus(other: TokenSet): TokenSet = TokenSet.orSet(this, other)

fun TokenSet.plus(other: Set<IElementType>): TokenSet = TokenSet.orSet(this, TokenSet.create(*other.toTypedArray()))

/**
 * Swaps the operands and reuses the TokenSet-first overload.
 */
fun Set<IElementType>.plus(other: TokenSet): TokenSet = other.plus(this)
