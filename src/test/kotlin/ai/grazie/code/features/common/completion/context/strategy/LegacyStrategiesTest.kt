/*
 * Checks the legacy wrappers of the context-collection strategies. Each factory takes its size and
 * time arguments up front and returns a LegacyContextCollectionStrategy, which has a name and a
 * description and streams results from contexts(origin, offset). Each test writes Kotlin files
 * under a fresh temporary root, builds one wrapper and compares the file names or scores that it
 * streams. The directory wrapper also looks up its configuration in a map keyed by strategy name,
 * and printed captures the console so the fallback warnings can be checked.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.features.common.example.ExtensionLanguages
import ai.grazie.code.features.common.example.FolderWorkspace
import ai.grazie.code.features.common.example.NioDocuments
import ai.grazie.code.features.common.example.NioFileSystem
import ai.grazie.code.features.common.kotlinOnly
import ai.grazie.code.features.common.withFiles
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class LegacyStrategiesTest {
    @TempDir
    lateinit var root: Path

    /**
     * This is lazy because JUnit injects root only after construction, and reading a lateinit
     * property before then throws.
     */
    private val origin by lazy { root.resolve("Origin.kt") }

    /**
     * Every directory wrapper gets the same arguments except the configuration map, and an empty
     * map is the case with no entry for "Directory".
     */
    private fun directory(configurations: Map<String, Any> = emptyMap()) = legacyDirectoryStrategy(
        kotlinOnly, ExtensionLanguages, NioFileSystem, FolderWorkspace(root), NioDocuments, 100, 5.seconds, configurations,
    )

    /**
     * Collects the whole stream for the origin at offset 0 and keeps only the file names, so tests
     * can compare short lists in stream order.
     */
    private suspend fun LegacyContextCollectionStrategy<Path>.fileNames() =
        contexts(origin, 0).toList().map { it.path.fileName.toString() }

    /**
     * Swaps System.out for an autoflushing stream over a buffer while block runs. The finally step
     * restores the console even when an assertion inside fails. The buffer then holds everything
     * printed in the meantime.
     */
    private fun printed(block: suspend () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try {
            runBlocking { block() }
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }

    @Test
    fun `a legacy strategy has its name and description and streams the contexts of one strategy instance`() = runBlocking {
        root.withFiles("Origin.kt" to "origin", "A.kt" to "a")
        val strategy = directory()

        assertEquals("Directory", strategy.name)
        assertEquals("kt files from the current directory", strategy.description)
        // The origin itself is left out, so only A.kt comes back.
        assertEquals(listOf("A.kt"), strategy.fileNames())
        root.withFiles("B.kt" to "b")
        // the same instance, so its cache, answers again
        assertEquals(listOf("A.kt"), strategy.fileNames())
    }

    @Test
    fun `the configuration is taken by the strategy's name, else the default with a warning`() {
        root.withFiles("Origin.kt" to "origin", "Big.kt" to "x".repeat(50))

        // With a limit of 10, the 50-character Big.kt is dropped, and a correctly typed entry
        // prints nothing.
        assertEquals("", printed { assertEquals(emptyList(), directory(mapOf("Directory" to DirectoryStrategyConfiguration(fileSizeLimit = 10))).fileNames()) })
        // With no entry, the default configuration lets Big.kt through and a warning is printed.
        val missing = printed { assertEquals(listOf("Big.kt"), directory().fileNames()) }
        assertEquals("WARNING: No configuration for Directory, using default", missing.trim())
        // An entry of a different configuration type is handled the same way as a missing one:
        // default plus a warning.
        val wrongType = printed { assertEquals(listOf("Big.kt"), directory(mapOf("Directory" to TFIDFStrategyConfiguration())).fileNames()) }
        assertEquals("WARNING: Configuration for Directory is not a DirectoryStrategyConfiguration, using default", wrongType.trim())
    }

    @Test
    fun `recentFilesLimit limits the recent files taken`() = runBlocking {
        root.withFiles("Origin.kt" to "a\nb", "A.kt" to "a\nb", "B.kt" to "a\nb", "C.kt" to "a\nb")
        val recent = object : EditorActivityProvider<Path> {
            override fun recentFiles(path: Path): Flow<Path> = listOf("Origin.kt", "A.kt", "B.kt", "C.kt").map(root::resolve).asFlow()
        }
        // The first argument is the recent-files limit.
        val strategy = legacyRecentFilesSnippetsStrategy(
            2, kotlinOnly, ExtensionLanguages, FolderWorkspace(root), recent, NioDocuments, NioFileSystem, 100, 5.seconds,
        )

        // The origin heads the recent list but is not returned. A limit of 2 still yields two
        // files, so the limit counts only the files after the origin is dropped.
        assertEquals(listOf("A.kt", "B.kt"), strategy.fileNames())
    }

    @Test
    fun `maxIndexSize bounds the nearest files indexed and scored by TF-IDF`() = runBlocking {
        // sub/C.kt matches the origin word for word, but it lies one directory further away.
        root.withFiles("Origin.kt" to "parse json token", "A.kt" to "parse json", "B.kt" to "parse token", "sub/C.kt" to "parse json token")
        // The first argument is maxIndexSize, the number of nearest files that get indexed.
        val strategy = legacyTFIDFStrategy(
            2, kotlinOnly, ExtensionLanguages, NioFileSystem, FolderWorkspace(root), NioDocuments, 100, 5.seconds,
        )

        assertEquals("top files by TF-IDF metric among 2 nearest files", strategy.description)
        val contexts = strategy.contexts(origin, 0).toList()
        // With only two files indexed, A.kt and B.kt are the nearest, so C.kt is never scored
        // despite its identical text.
        assertEquals(setOf("A.kt", "B.kt"), contexts.map { it.path.fileName.toString() }.toSet())
        // Each of them shares two of the origin's three words, so each score is positive.
        assertTrue(contexts.all { it[TFIDFKey]!! > 0.0 })
    }

    @Test
    fun `descriptionSuffix joins the external declarations description when not blank`() {
        // These providers find nothing, because only the description is under test.
        val references = object : ReferenceByRequestProvider<Path, Int, String> {
            override suspend fun isApplicable(path: Path) = true
            override fun collectReferences(path: Path, request: Int): Flow<String> = emptyFlow()
        }
        val resolve = object : ResolveProvider<Path, String> {
            override suspend fun isApplicable(path: Path) = true
            override fun resolve(path: Path, reference: String): Flow<SourcePosition<Path>> = emptyFlow()
        }
        val declarations = object : DeclarationByIdentifierOffsetProvider<Path> {
            override suspend fun isApplicable(path: Path) = true
            override suspend fun getDeclaration(path: Path, offset: Int) = ""
        }
        fun description(suffix: String) = legacyResolvedExternalDeclarationsStrategy(
            NioFileSystem, FolderWorkspace(root), NioDocuments, references, resolve, declarations, 100, 5.seconds, suffix,
        ).description

        assertEquals("External declarations, from Kotlin sources", description("from Kotlin sources"))
        // A blank suffix, such as a single space, adds nothing, not even the comma.
        assertEquals("External declarations", description(" "))
    }
}
