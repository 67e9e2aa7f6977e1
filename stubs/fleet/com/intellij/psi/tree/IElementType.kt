// Stand-in for the Fleet element type (not published here), written from its callers: the kind of a syntax node.
package fleet.com.intellij.psi.tree

open class IElementType(private val debugName: String) {
    override fun toString(): String = debugName
}
