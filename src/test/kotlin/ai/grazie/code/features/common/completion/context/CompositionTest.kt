/*
 * Tests the building blocks that strategies are assembled from: path collectors with their
 * aggregation and sharing, context collectors and extractors, the pickers, and the path-distance
 * scorer. Small helpers emit fixed paths, or contexts whose path doubles as their content. Other
 * contexts carry preset PathDistanceKey values, so each picker's filtering and ordering can be
 * traced with known numbers.
 */
package ai.grazie.code.features.common.completion.context

import ai.grazie.code.features.common.completion.context.collector.AggregatedContextCollector
import ai.grazie.code.features.common.completion.context.collector.ContextCollector
import ai.grazie.code.features.common.completion.context.collector.contexts
import ai.grazie.code.features.common.completion.context.collector.emptyContextCollector
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.extractor.emptyFromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.CurrentPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.emptyPathCollector
import ai.grazie.code.features.common.completion.context.path.paths
import ai.grazie.code.features.common.completion.context.path.shareIn
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.FilteringSortingPicker
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.picker.noContextPicker
import ai.grazie.code.features.common.completion.context.scorer.PathDistanceContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PathDistanceKey
import ai.grazie.code.features.common.completion.context.scorer.score
import ai.grazie.code.features.common.example.NioFileSystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class CompositionTest {
    private val file = ContextType("file", "File")
    private val snippet = ContextType("snippet", "Snippet")

    /**
     * Emits its paths in order, all with origin Test. It counts its runs so the sharing test can
     * tell a replay from a rerun.
     */
    private class Paths(vararg val paths: String) : PathCollector<String> {
        var runs = 0

        override suspend fun FlowCollector<ContextPath<String>>.emitPaths(origin: String, offset: Int) {
            runs++
            paths.forEach { emit(ContextPath(it, "Test")) }
        }
    }

    private fun contextsOf(vararg paths: String, type: ContextType = file) = object : ContextCollector<String> {
        override suspend fun FlowCollector<CollectedContext<String>>.emitContexts(origin: String, offset: Int) =
            paths.forEach { emit(CollectedContext(it, it, "Test", type)) }
    }

    /**
     * PathDistanceKey is put only when a distance is given; otherwise a picker reading it sees
     * null.
     */
    private fun context(path: String, distance: Int? = null, type: ContextType = file) =
        CollectedContext(path, path, "Test", type).apply { distance?.let { put(PathDistanceKey, it) } }

    @Test
    fun `path collectors aggregate, each path once, and the current one gives the origin with the caret offset`() = runBlocking {
        // A single collector on its own is expected to be rejected with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { AggregatedPathCollector(listOf(Paths("a"))) }
        // b comes from two collectors yet appears once, and the empty collector adds nothing. The
        // sort leaves the merge order unasserted.
        val merged = AggregatedPathCollector(listOf(Paths("a", "b"), Paths("b", "c"), emptyPathCollector())).paths("o", 0).toList()
        assertEquals(listOf("a", "b", "c"), merged.map { it.path }.sorted())

        // The current collector yields only the origin, labelled CurrentFile, with the caret
        // offset under OffsetKey.
        val current = CurrentPathCollector<String>().paths("o", 7).toList().single()
        assertEquals("o" to "CurrentFile", current.path to current.origin)
        assertEquals(7, current[OffsetKey])
    }

    @Test
    fun `context collectors aggregate, and the empty ones give nothing`() = runBlocking {
        val collector = AggregatedContextCollector(listOf(contextsOf("a", "b"), contextsOf("c"), emptyContextCollector()))

        assertEquals(listOf("a", "b", "c"), collector.contexts("o", 0).toList().map { it.path }.sorted())
        assertTrue(emptyFromPathContextExtractor<String>().contexts(ContextPath("a", "Test")).toList().isEmpty())
    }

    @Test
    fun `a shared path collector runs once per origin and shares its paths with later collections`() = runBlocking {
        // The test uses a scope of its own and cancels it at the end, so the sharing coroutine
        // does not outlive the test.
        val scope = CoroutineScope(Job())
        val source = Paths("a", "b")
        // Lazily starts the source at the first collection, and replay 2 holds both paths for a
        // later collector.
        val shared = source.shareIn(scope, SharingStarted.Lazily, replay = 2)

        // take(2) ends each collection once both paths have arrived, instead of waiting for the
        // shared flow to finish.
        repeat(2) { assertEquals(listOf("a", "b"), shared.paths("o", 0).take(2).toList().map { it.path }) }
        assertEquals(1, source.runs)
        // another origin is not served the paths shared for the first one
        shared.paths("p", 0).take(2).toList()
        assertEquals(2, source.runs)
        scope.cancel()
    }

    @Test
    fun `filtering sorting picker filters, limits, sorts and limits again, in that order`() = runBlocking {
        // Each context's PathDistanceKey equals its name: 1, 9, 2, 8, 7.
        val contexts = listOf(1, 9, 2, 8, 7).map { context("$it", it) }
        val picker = FilteringSortingPicker<String>(
            filter = { it[PathDistanceKey] != 9 },
            comparator = compareByDescending { it[PathDistanceKey] },
            preSortLimit = 3,
            postSortLimit = 2,
        )

        // The filter drops 9, leaving 1, 2, 8, 7. preSortLimit keeps the first three in arrival
        // order: 1, 2, 8. The descending sort gives 8, 2, 1, and postSortLimit leaves 8, 2.
        // Sorting before the first limit would have given 8, 7.
        assertEquals(listOf("8", "2"), picker.pick(contexts).map { it.path })
    }

    @Test
    fun `type, all and no-context pickers`() = runBlocking {
        val contexts = listOf(context("f1"), context("s1", type = snippet), context("f2"), context("s2", type = snippet))

        // Only s1 and s2 are snippets. Descending path order puts s2 first, and limit 1 keeps it
        // alone.
        assertEquals(listOf("s2"), ByContextTypePicker<String>(snippet, compareByDescending { it.path }, limit = 1).pick(contexts).map { it.path })
        assertEquals(contexts, allContextPicker<String>().pick(contexts))
        assertTrue(noContextPicker<String>().pick(contexts).isEmpty())
    }

    @Test
    fun `path distance is scored by path components, and the metric picker keeps the nearest within the threshold first`() = runBlocking {
        val origin = Path.of("/ws/a/b/Origin.kt")
        // Components come from NioFileSystem, whose name for the root falls back to its string
        // form. So / counts as the first component of every path.
        val contexts = listOf("/ws/x/y/z/Far.kt", "/ws/a/c/Cousin.kt", "/ws/a/b/Sibling.kt", "/Top.kt").map { CollectedContext(Path.of(it), it, "Test", file) }
        contexts.score(listOf(PathDistanceContextScorer(NioFileSystem)), ContextPath(origin, "CurrentFile"), 0)
        // Origin has the components /, ws, a, b, Origin.kt. Far shares two of them, giving 3 + 4 =
        // 7. Cousin shares three, giving 2 + 2 = 4. Sibling shares four, giving 1 + 1 = 2. Top
        // shares only the root, giving 4 + 1 = 5.
        assertEquals(listOf(7, 4, 2, 5), contexts.map { it[PathDistanceKey] })

        // The threshold is inclusive, so Top at 5 stays and Far at 7 goes. The origin context was
        // never scored and is not picked. The remaining contexts come nearest first.
        val picked = MetricFilteringSortingPicker<Path, Int>(PathDistanceKey, threshold = 5).pick(contexts + CollectedContext(origin, "", "Test", file))
        assertEquals(listOf("Sibling.kt", "Cousin.kt", "Top.kt"), picked.map { it.path.fileName.toString() })
    }
}
