// Stand-in for the Fleet TokenSet (not published here), written from its callers: a set of element types.
package fleet.com.intellij.psi.tree

class TokenSet private constructor(private val types: Set<IElementType>) {
    operator fun contains(type: IElementType): Boolean = type in types

    companion object {
        fun create(vararg types: IElementType): TokenSet = TokenSet(types.toSet())

        fun orSet(vararg sets: TokenSet): TokenSet = TokenSet(sets.flatMapTo(HashSet()) { it.types })
    }
}
