/*
 * Tests the similarity strategies, which score candidate files against the origin and return them
 * best first. They score by intersection over union of unique trimmed lines, by TF-IDF cosine
 * similarity of word vectors, or, for recently opened files, by the best fixed window of lines.
 * Each test works out its expected scores by hand from tiny files and reads each score back from
 * the context under its key.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.extractor.FixedWindowIOUKey
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.scorer.FileTFIDFContextScorer
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.features.common.example.ExtensionLanguages
import ai.grazie.code.features.common.example.FolderWorkspace
import ai.grazie.code.features.common.example.NioDocuments
import ai.grazie.code.features.common.example.NioFileSystem
import ai.grazie.code.features.common.kotlinOnly
import ai.grazie.code.features.common.withFiles
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class SimilarityStrategiesTest {
    @TempDir
    lateinit var root: Path

    @Test
    fun `IoU strategy scores nearby files by their unique trimmed lines, drops those below the threshold, best first`() = runBlocking {
        // The origin's unique lines are a, b, c and d. B_Near trims to a, b, c and x, so 3 shared
        // lines over a union of 5 gives 3/5. A_Far shares only a over the union a, b, c, d, y, z,
        // which gives 1/6. C_Unrelated shares nothing, scores 0 and is dropped.
        root.withFiles(
            "Origin.kt" to "a\nb\nc\nd\na",
            "A_Far.kt" to "a\ny\nz",
            "B_Near.kt" to "  a\nb  \nc\nx\nx",
            "C_Unrelated.kt" to "q",
        )
        // A null preSortLimit means there is no cut before sorting.
        fun strategy(preSortLimit: Int?) = intersectionOverUnionStrategy(
            kotlinOnly, ExtensionLanguages, NioFileSystem, FolderWorkspace(root), NioDocuments,
            IntersectionOverUnionStrategyConfiguration(preSortLimit = preSortLimit),
        )

        val contexts = strategy(preSortLimit = null).collectContext(root.resolve("Origin.kt"), 0, 100, 5.seconds)

        assertEquals(listOf("B_Near.kt", "A_Far.kt"), contexts.map { it.path.fileName.toString() })
        assertEquals(listOf(3.0 / 5, 1.0 / 6), contexts.map { it[FileLinesIOUKey] })
        // The pre-sort limit takes the first collected (the nearer by path) before sorting
        val limited = strategy(preSortLimit = 1).collectContext(root.resolve("Origin.kt"), 0, 100, 5.seconds)
        // A_Far.kt is the first file collected here, and its score of 1/6 is above the threshold,
        // so it is the only one left.
        assertEquals(listOf("A_Far.kt"), limited.map { it.path.fileName.toString() })
    }

    @Test
    fun `TF-IDF strategy scores nearby files by cosine similarity of their word vectors, best first`() = runBlocking {
        // Similar.kt shares token, parse and json with the origin, while Partial.kt shares only
        // fun and parse. Unrelated.kt shares no word and is dropped.
        root.withFiles(
            "Origin.kt" to "fun parse(json: Token) = token.parse(json)",
            "Partial.kt" to "fun render(pixel: Color) = parse(pixel)",
            "Similar.kt" to "val token = parse(json)",
            "Unrelated.kt" to "class Vector3 { val length = 0 }",
        )
        val strategy = tfidfStrategy(
            kotlinOnly, ExtensionLanguages, NioFileSystem, FolderWorkspace(root), NioDocuments, TFIDFStrategyConfiguration(), NoCache(),
        )

        val contexts = strategy.collectContext(root.resolve("Origin.kt"), 0, 100, 5.seconds)

        assertEquals(listOf("Similar.kt", "Partial.kt"), contexts.map { it.path.fileName.toString() })
        // The two scores are destructured in rank order.
        val (similar, partial) = contexts.map { it[TFIDFKey]!! }
        assertTrue(similar > partial && partial > 0.0)
        // a later request scores the same files alike
        assertEquals(contexts.map { it[TFIDFKey] }, strategy.collectContext(root.resolve("Origin.kt"), 0, 100, 5.seconds).map { it[TFIDFKey] })
        // a word's document frequency counts the documents that hold it, not its occurrences
        val index = FileTFIDFContextScorer.DocumentIndex().apply { index(listOf("a", "a", "b")); index(listOf("b")) }
        assertEquals(listOf(1.0, 0.0), index.tfIdf(listOf("a")).toList())
    }

    @Test
    fun `recent files snippets strategy reduces each recent file to its best window of lines`() = runBlocking {
        // Of the recent files, the origin is skipped and script.py is Python. Big.kt has 104
        // characters, over the limit of 100, and Excluded.kt lies in a hidden folder. That leaves
        // Weak.kt and Other.kt.
        root.withFiles(
            "Origin.kt" to "A\nB",
            "Other.kt" to "X\nY\nZ\nA\nB",
            "Weak.kt" to "A\nQ\nR",
            "script.py" to "A\nB",
            "Big.kt" to "A\nB\n" + "x".repeat(100),
            ".hidden/Excluded.kt" to "A\nB",
        )
        val recent = object : EditorActivityProvider<Path> {
            override fun recentFiles(path: Path): Flow<Path> =
                listOf("Origin.kt", "Weak.kt", "script.py", "Other.kt", "Big.kt", ".hidden/Excluded.kt").map(root::resolve).asFlow()
        }
        // An iouWindowSize of 2 makes each snippet two consecutive lines.
        val strategy = recentFilesSnippetsStrategy(
            kotlinOnly, ExtensionLanguages, FolderWorkspace(root), recent, NioDocuments, NioFileSystem,
            RecentFilesSnippetsStrategyConfiguration(fileSizeLimit = 100, iouWindowSize = 2),
        )

        val contexts = strategy.collectContext(root.resolve("Origin.kt"), 0, 100, 5.seconds)

        // Other.kt comes first even though Weak.kt is earlier in the recent list, so results are
        // ordered by score.
        assertEquals(listOf("Other.kt", "Weak.kt"), contexts.map { it.path.fileName.toString() })
        // Other.kt's window A, B matches the origin's lines A, B exactly, for 1.0. Weak.kt's best
        // window is A, Q, which shares A over the union A, B, Q for 1/3, while Q, R scores 0.
        assertEquals(listOf("A\nB", "A\nQ"), contexts.map { it[CodeSnippetKey] })
        assertEquals(listOf(1.0, 1.0 / 3), contexts.map { it[FixedWindowIOUKey] })
        // The full file text is kept alongside the snippet.
        assertEquals("X\nY\nZ\nA\nB", contexts.first()[FileContentKey])
        assertTrue(contexts.all { it.origin == "Recent" && it.type.id == "fixed-window-iou-snippet" })
    }
}
