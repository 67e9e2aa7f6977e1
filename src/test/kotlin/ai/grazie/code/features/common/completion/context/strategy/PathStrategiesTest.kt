/*
 * Tests the path-based strategies through collectContext on files written under a temporary root:
 * the directory strategy, the file strategy and the path-distance strategy. Each test lays out
 * files that a single rule should reject. The one expected survivor, or the expected order, then
 * shows that every rule held at once.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.example.ExtensionLanguages
import ai.grazie.code.features.common.example.FolderWorkspace
import ai.grazie.code.features.common.example.NioDocuments
import ai.grazie.code.features.common.example.NioFileSystem
import ai.grazie.code.features.common.kotlinOnly
import ai.grazie.code.features.common.withFiles
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class PathStrategiesTest {
    @TempDir
    lateinit var root: Path

    @Test
    fun `directory strategy gives the other files of the origin's directory in a queried language under the size limit`() = runBlocking {
        // Every file except Other.kt is rejected for one reason: a hidden name, the Python
        // language, lying in a subdirectory, or being exactly 100 characters against a limit of
        // 100. So a file at the size limit is excluded.
        root.withFiles(
            "src/Origin.kt" to "fun origin() = 1",
            "src/Other.kt" to "fun other() = 2",
            "src/.Hidden.kt" to "fun hidden() = 3",
            "src/script.py" to "print(1)",
            "src/AtTheLimit.kt" to "x".repeat(100),
            "src/sub/Below.kt" to "fun below() = 4",
        )
        val strategy = directoryStrategy(
            kotlinOnly, ExtensionLanguages, NioFileSystem, FolderWorkspace(root), NioDocuments,
            DirectoryStrategyConfiguration(fileSizeLimit = 100),
        )

        // single() asserts that exactly one context comes back; the origin itself is never among
        // them.
        val context = strategy.collectContext(root.resolve("src/Origin.kt"), 0, 100, 5.seconds).single()

        assertEquals(root.resolve("src/Other.kt"), context.path)
        assertEquals("Directory", context.origin)
        assertEquals("file", context.type.id)
        // The context carries the whole file text.
        assertEquals("fun other() = 2", context.content)
    }

    @Test
    fun `file strategy collects nothing and reads no file`() = runBlocking {
        // The origin's directory does not exist, so the strategy runs with no file present at all.
        val missing = root.resolve("missing/Origin.kt")

        // Both the current form and the legacy form return an empty result.
        assertTrue(fileStrategy<Path>(FileStrategyConfiguration()).collectContext(missing, 0, 100, 5.seconds).isEmpty())
        assertTrue(legacyFileStrategy<Path>().contexts(missing, 0).toList().isEmpty())
    }

    @Test
    fun `path distance strategy walks breadth-first down and up inside the workspace, nearest first`() = runBlocking {
        // Outside.kt lies above the workspace root and the .git folder is excluded, so neither
        // appears even though both hold Kotlin files.
        root.withFiles(
            "Outside.kt" to "outside the workspace",
            "ws/Top.kt" to "top",
            "ws/.git/Hidden.kt" to "excluded",
            "ws/a/Up.kt" to "up",
            "ws/a/b/Origin.kt" to "origin",
            "ws/a/b/Same.kt" to "same",
            "ws/a/b/c/Down.kt" to "down",
            "ws/a/b/c/script.py" to "another language",
        )
        val workspace = root.resolve("ws")
        val strategy = pathDistanceStrategy(
            kotlinOnly, ExtensionLanguages, NioFileSystem, FolderWorkspace(workspace), NioDocuments,
            PathDistanceStrategyConfiguration(),
        )

        val contexts = strategy.collectContext(workspace.resolve("a/b/Origin.kt"), 0, 100, 5.seconds)

        // Results run by distance: the origin's own directory first, then its child c, then its
        // parent a, then the workspace root two levels up. The Python file and the origin are
        // skipped.
        assertEquals(listOf("a/b/Same.kt", "a/b/c/Down.kt", "a/Up.kt", "Top.kt"), contexts.map { workspace.relativize(it.path).toString() })
        assertTrue(contexts.all { it.origin == "Nearby" && it.type.id == "file" })
    }
}
