/*
 * Tests the strategy that resolves the references at the caret to declarations in other files. It
 * uses three in-test providers over a toy text format: references are the words on the caret's
 * line, resolution finds each `let name` in the root folder, and a declaration is the value after
 * '='. The strategy keeps declarations found outside the origin and drops those whose files are
 * oversized or inapplicable or whose value is blank. It returns each remaining declaration once.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.example.FolderWorkspace
import ai.grazie.code.features.common.example.NioDocuments
import ai.grazie.code.features.common.example.NioFileSystem
import ai.grazie.code.features.common.withFiles
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class ResolvedExternalDeclarationsStrategyTest {
    @TempDir
    lateinit var root: Path

    /** A reference is a word on the caret's line. */
    private val references = object : ReferenceByRequestProvider<Path, Int, String> {
        override suspend fun isApplicable(path: Path) = true
        // lineRanges splits the text into line ranges, and the first range that ends at or after
        // the caret is the caret's line. For offset 16 in "let local = 0\na b local a", the first
        // line ends at 13, so the second line yields the references a, b, local and a.
        override fun collectReferences(path: Path, request: Int): Flow<String> =
            path.readText().lineRanges().first { request <= it.endExclusive }.substring(path.readText()).split(" ").asFlow()
    }

    /** A name resolves to each `let name` in the folder's files. */
    private val resolve = object : ResolveProvider<Path, String> {
        override suspend fun isApplicable(path: Path) = true
        override fun resolve(path: Path, reference: String): Flow<SourcePosition<Path>> = flow {
            // Files are listed in sorted order, so the emission order is stable, and use closes
            // the directory stream.
            Files.list(root).use { it.sorted().toList() }.forEach { file ->
                Regex("""let $reference\b""").findAll(file.readText()).forEach { emit(SourcePosition(file, it.range.first + 4)) }
            }
        }
    }

    /** The declaration is the value after `=` on its line, blank when there is none; no file named `Foreign…` has one. */
    private val declarations = object : DeclarationByIdentifierOffsetProvider<Path> {
        override suspend fun isApplicable(path: Path) = !path.name.startsWith("Foreign")
        override suspend fun getDeclaration(path: Path, offset: Int) =
            path.readText().drop(offset).substringBefore('\n').substringAfter('=', "").trim()
    }

    @Test
    fun `the references at the caret resolve to declarations in other files, each once`() = runBlocking {
        root.withFiles(
            "Origin.toy" to "let local = 0\na b local a",
            "A.toy" to "let a = 1\nlet b = 2",
            "B.toy" to "let b = 3",
            "Big.toy" to "let a = " + "9".repeat(100),
            "Blank.toy" to "let a\nlet b",
            "Foreign.toy" to "let a = 4",
        )
        val strategy = resolvedExternalDeclarationsStrategy(
            NioFileSystem, FolderWorkspace(root), NioDocuments, references, resolve, declarations,
            ResolvedExternalDeclarationsStrategyConfiguration(fileSizeLimit = 100),
        )

        // Offset 16 falls on the second line of Origin.toy.
        val contexts = strategy.collectContext(root.resolve("Origin.toy"), 16, 100, 5.seconds)

        // local resolves only into the origin, so it is skipped. Big.toy is 108 characters, over
        // the limit of 100. Blank.toy has no values, and Foreign.toy is not applicable. What
        // remains is a in A.toy, plus b in A.toy and B.toy.
        assertEquals(
            setOf("A.toy" to "1", "A.toy" to "2", "B.toy" to "3"),
            contexts.map { it.path.fileName.toString() to it.content }.toSet(),
        )
        // a occurs twice on the line, yet A.toy's value 1 appears only once, so duplicates are
        // merged.
        assertEquals(3, contexts.size)
        assertTrue(contexts.all { it.origin == "ExternalSymbol" && it.type.id == "resolved-declaration" })
    }
}
