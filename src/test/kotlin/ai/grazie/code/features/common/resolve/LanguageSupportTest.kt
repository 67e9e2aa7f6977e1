/*
 * Tests the common local-resolve provider and symbol collector on the toy language. Each is
 * subclassed with the toy element types: which nodes open scopes, which nodes define names and
 * which subtrees to skip. Resolve maps an identifier use to the definition in the innermost
 * enclosing scope that has one. Symbol collection lists every matched definition outside skipped
 * subtrees. A last test covers the argument rules of ImportedQualifiedName and the joining of
 * token sets.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.features.common.ImportedQualifiedName
import ai.grazie.code.features.common.example.ExtensionLanguages
import ai.grazie.code.features.common.example.NioDocuments
import ai.grazie.code.features.common.withFiles
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.SymbolDefinition
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LanguageSupportTest {
    @TempDir
    lateinit var root: Path

    /**
     * The file and each block are scopes, and LET nodes are the definitions searched.
     */
    private class ToyLocalResolve : CommonLocalResolveProvider<Path, Path>(ExtensionLanguages, NioDocuments, Toy) {
        override val language = Toy.language
        override val identifierType = Toy.IDENTIFIER
        override val scopeDefinitionElementTypes = TokenSet.create(Toy.FILE, Toy.BLOCK)
        override val matchNodeTypes = TokenSet.create(Toy.LET)
    }

    private class ToySymbols : CommonSymbolCollector<Path>(ExtensionLanguages, NioDocuments, Toy) {
        override fun getLanguage() = Toy.language
        override fun getIdentifierType() = Toy.IDENTIFIER
        override fun getIgnoredTypes() = TokenSet.create(Toy.BLOCK)
        override fun getMatchedTypes() = TokenSet.create(Toy.LET)
        /**
         * Only LET nodes get a type name; any other type gives null.
         */
        override fun nodeTypeToStr(nodeType: IElementType) = "variable".takeIf { nodeType == Toy.LET }
    }

    @Test
    fun `local resolve finds the definition in the innermost enclosing scope that has one, not in sibling scopes`() = runBlocking {
        // Two files hold the same text under different extensions, and only the .toy one is
        // applicable.
        val text = "let a let b { let b { a b c } } { let a }"
        val file = root.withFiles("Code.toy" to text, "Code.kt" to text).resolve("Code.toy")
        val resolve = ToyLocalResolve()
        // Resolves at one past the start of the use's first occurrence in the text.
        suspend fun definitionOf(use: String) = resolve.resolve(file, text.indexOf(use).toLong() + 1)

        // a inside the inner block has no definition in either enclosing block, so the file scope
        // gives the first let a, at offset 4. The let a in the sibling block is never seen.
        assertEquals(listOf(SourcePosition(file, text.indexOf("a"))), definitionOf("a b c"))
        // b is defined in the first block, six characters past its brace, and that definition
        // shadows the file's let b.
        assertEquals(listOf(SourcePosition(file, text.indexOf("{ let b") + 6)), definitionOf("b c"))
        // c has no definition in any scope.
        assertEquals(emptyList(), definitionOf("c }"))
        // An offset on a brace is not an identifier, so nothing is resolved.
        assertEquals(emptyList(), resolve.resolve(file, text.indexOf("{").toLong()))
        assertTrue(resolve.isApplicable(file))
        assertFalse(resolve.isApplicable(root.resolve("Code.kt")))
    }

    @Test
    fun `symbol collection gives each matched definition with its name, offset and type, skipping ignored subtrees`() = runBlocking {
        // hidden sits inside a block, which ToySymbols ignores, and b is a bare use, so only a and
        // c count as definitions.
        val text = "let a { let hidden } b let c"
        val file = root.withFiles("Code.toy" to text).resolve("Code.toy")

        assertEquals(
            listOf(SymbolDefinition("a", 4, "variable"), SymbolDefinition("c", text.lastIndexOf("c"), "variable")),
            ToySymbols().collectSymbols(file),
        )
        assertTrue(ToySymbols().isApplicable(file))
        assertFalse(ToySymbols().isApplicable(root.resolve("Code.kt")))
    }

    @Test
    fun `imported names refuse an empty source or part, and token sets join`() {
        // An empty source list and an empty part both throw.
        assertFailsWith<IllegalArgumentException> { ImportedQualifiedName(emptyList(), "name") }
        assertFailsWith<IllegalArgumentException> { ImportedQualifiedName(listOf("a", ""), "name") }
        assertEquals(listOf("a", "b"), ImportedQualifiedName(listOf("a", "b"), null, "alias").source)

        // TokenSet plus another TokenSet, and TokenSet plus a plain set of types, both give a set
        // holding every member.
        val joined = TokenSet.create(Toy.FILE).plus(TokenSet.create(Toy.BLOCK)).plus(setOf(Toy.LET))
        assertTrue(listOf(Toy.FILE, Toy.BLOCK, Toy.LET).all { it in joined } && Toy.IDENTIFIER !in joined)
        assertTrue(Toy.IDENTIFIER in setOf(Toy.IDENTIFIER).plus(TokenSet.create(Toy.FILE)))
    }
}
