/*
 * Tests the full-line RAG strategy and its chunk extractor on real files in a temporary folder.
 * There, app is the workspace and lib lies outside it. The helper wires the java.nio providers
 * with a workspace at app and recent files named per test, so a file can arrive as recent without
 * being in the workspace. The tests cover scoring by token IoU, the per-file and overall chunk
 * caps, the caret bound on current-file chunks, and chunk stride, continuation and dropLast.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.extractor.FullLineRagContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.scorer.FullLineRagKey
import ai.grazie.code.features.common.example.ExtensionLanguages
import ai.grazie.code.features.common.example.NioDocuments
import ai.grazie.code.features.common.example.NioFileSystem
import ai.grazie.code.features.common.example.WordIdEncoder
import ai.grazie.code.features.common.kotlinOnly
import ai.grazie.code.features.common.withFiles
import ai.grazie.code.files.model.WorkspaceProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class FullLineRagStrategyTest {
    @TempDir
    lateinit var root: Path

    private val app by lazy { root.resolve("app") }

    /** The workspace is `app`; the recent files are [recent], wherever they are. */
    private fun strategy(configuration: FullLineRagStrategyConfiguration, vararg recent: String) = fullLineRagStrategy(
        kotlinOnly, ExtensionLanguages, NioFileSystem,
        object : WorkspaceProvider<Path> {
            override suspend fun findWorkspaceRoot(path: Path): Path? = app.takeIf { path.startsWith(app) }
            override suspend fun workspaceRoots(): Flow<Path> = flowOf(app)
        },
        object : EditorActivityProvider<Path> {
            // Resolved against root rather than app, so lib/Recent.kt lies outside the workspace.
            override fun recentFiles(path: Path): Flow<Path> = recent.map(root::resolve).asFlow()
        },
        NioDocuments, WordIdEncoder(), configuration,
    )

    @Test
    fun `full-line RAG strategy scores line chunks of recent and nearby files by token IoU with the lines before the caret`() = runBlocking {
        root.withFiles(
            "app/Origin.kt" to "val alpha = 1\nval beta = 2",
            "app/Near.kt" to "val beta = 2\nval gamma = 3\nfun unrelated() {}\nclass Other",
            "lib/Recent.kt" to "val beta = 2",
        )
        val strategy = strategy(FullLineRagStrategyConfiguration(chunkSize = 2, chunkStride = 2, chunkContinuationSize = 1), "lib/Recent.kt")

        // Offset 26 is the end of Origin.kt (13 + 1 + 12 characters), so both of its lines precede
        // the caret.
        val contexts = strategy.collectContext(app.resolve("Origin.kt"), 26, 100, 5.seconds)

        // The expected values fit word-token sets that leave out =. Before the caret the tokens
        // are val, alpha, 1, beta, 2. Recent's val, beta, 2 share 3 of those 5. Near's first chunk
        // adds gamma and 3, giving 3/7. Near's second chunk shares nothing and is absent.
        assertEquals(listOf("Recent.kt" to 3.0 / 5, "Near.kt" to 3.0 / 7), contexts.map { it.path.fileName.toString() to it[FullLineRagKey] })
        // The content is the two-line chunk plus one continuation line, while CodeSnippetKey holds
        // the chunk alone.
        assertEquals("val beta = 2\nval gamma = 3\nfun unrelated() {}", contexts[1].content)
        assertEquals("val beta = 2\nval gamma = 3", contexts[1][CodeSnippetKey])
        assertEquals(listOf("Recent", "Nearby"), contexts.map { it.origin })
    }

    @Test
    fun `at most maxChunksNumber chunks from one file and maxChunksToRetrieve in all`() = runBlocking {
        val matching = "val beta = 2\n".repeat(10)
        root.withFiles("app/Origin.kt" to "val beta = 2", "app/A.kt" to matching, "app/B.kt" to matching)
        val configuration = FullLineRagStrategyConfiguration(
            chunkSize = 1, chunkStride = 1, chunkContinuationSize = 0, maxChunksNumber = 3, maxChunksToRetrieve = 5,
        )

        // A and B each give ten equal-scoring one-line chunks. maxChunksNumber caps each file at
        // 3, and maxChunksToRetrieve trims those six to 5: three from A and two from B.
        val contexts = strategy(configuration).collectContext(app.resolve("Origin.kt"), 12, 100, 5.seconds)

        assertEquals(5, contexts.size)
        assertEquals(mapOf("A.kt" to 3, "B.kt" to 2), contexts.groupingBy { it.path.fileName.toString() }.eachCount())
    }

    @Test
    fun `chunks of the current file reach no further than the caret`() = runBlocking {
        root.withFiles("app/Origin.kt" to "val beta = 2\nval beta = 2\nval secret = 42\n")
        val configuration = FullLineRagStrategyConfiguration(chunkSize = 2, chunkStride = 1, fromTheSameFile = true)

        // Offset 26 is the start of the secret line, after two lines of 13 characters each, so
        // only the two beta lines precede the caret.
        val contexts = strategy(configuration).collectContext(app.resolve("Origin.kt"), 26, 100, 5.seconds)

        assertTrue(contexts.isNotEmpty() && contexts.all { it.origin == "CurrentFile" })
        assertTrue(contexts.none { "secret" in it.content }, contexts.joinToString { it.content })
    }

    @Test
    fun `chunks step by the stride, carry their continuation, and a short last chunk is dropped only with dropLast`() = runBlocking {
        val file = root.withFiles("Lines.kt" to "1\n2\n3\n4\n5").resolve("Lines.kt")
        suspend fun chunks(dropLast: Boolean) = FullLineRagContextExtractor(
            FullLineRagContextExtractor.Configuration(chunkSize = 2, chunkStride = 2, dropLast = dropLast, chunkContinuationSize = 1),
            NioDocuments,
        ).contexts(ContextPath(file, "Test")).toList().map { it.content }

        // Five lines in chunks of 2, stepping by 2, give 1-2, 3-4 and a short chunk 5. The
        // continuation appends the next line, 3 and 5, while the last chunk has no next line to
        // add. dropLast removes only that short chunk.
        assertEquals(listOf("1\n2\n3", "3\n4\n5", "5"), chunks(dropLast = false))
        assertEquals(listOf("1\n2\n3", "3\n4\n5"), chunks(dropLast = true))
    }
}
