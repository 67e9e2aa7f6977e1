/*
 * Tests ContextCollectionStrategy over in-memory fakes, one stage per test: the current-file
 * length guard, exclusion and the pre-score limit, the soft timeout, cache keys, and the chaining
 * of pickers. One helper builds each strategy with these defaults: no cache, no scorers, a single
 * all-picker, and a 1000-character current-file limit.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.PickerKey
import ai.grazie.code.features.common.completion.context.collector.ContextCollector
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.picker.ByContextTypePicker
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.scorer.ContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PerItemContextScorer
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTime

class ContextCollectionStrategyTest {
    private val snippet = ContextType("snippet", "Snippet")
    private val file = ContextType("file", "File")

    /** Emits a context for each of [paths], of type [file] unless the path names a snippet. */
    private class Collector(vararg val paths: String, val beforeEach: suspend (String) -> Unit = {}) : ContextCollector<String> {
        var runs = 0

        override suspend fun FlowCollector<CollectedContext<String>>.emitContexts(origin: String, offset: Int) {
            runs++
            paths.forEach {
                beforeEach(it)
                val type = if ("snippet" in it) ContextType("snippet", "Snippet") else ContextType("file", "File")
                emit(CollectedContext(it, "text of $it", "Test", type))
            }
        }
    }

    /**
     * Every path has the root /, and only paths starting with excluded are excluded.
     */
    private val workspace = object : WorkspaceProvider<String> {
        override suspend fun findWorkspaceRoot(path: String): String = "/"
        override suspend fun workspaceRoots(): Flow<String> = flowOf("/")
        override suspend fun isExcluded(path: String): Boolean = path.startsWith("excluded")
    }

    private val documents = object : DocumentProvider<String, String> {
        val texts = mapOf("origin" to "line 0\nline 1\nline 2", "other" to "other")
        override suspend fun document(path: String): String? = texts[path]
        override suspend fun text(document: String): CharSequence = document
    }

    private fun strategy(
        collector: Collector,
        cache: ContextCollectionStrategy.Cache<String> = NoCache(),
        scorers: List<ContextScorer<String>> = emptyList(),
        pickers: List<ContextPicker<String>> = listOf(allContextPicker()),
        currentFileLengthLimit: Int = 1000,
    ) = ContextCollectionStrategy(
        collector, scorers, pickers, workspace, documents,
        ContextCollectionStrategy.Configuration(currentFileLengthLimit), cache,
    )

    private suspend fun ContextCollectionStrategy<String>.collect(path: String = "origin", offset: Int = 0, preScoreLimit: Int = 100) =
        collectContext(path, offset, preScoreLimit, 5.seconds)

    @Test
    fun `a current file over the length limit gives nothing`() = runBlocking {
        val collector = Collector("a")

        // Origin's 20 characters exceed the limit of 5, so nothing is returned. The collector
        // never runs, because the guard comes before collection.
        assertTrue(strategy(collector, currentFileLengthLimit = 5).collect().isEmpty())
        assertEquals(0, collector.runs)
    }

    @Test
    fun `excluded paths are dropped and at most preScoreLimit contexts are scored`() = runBlocking {
        val scored = mutableListOf<String>()
        val scorer = object : PerItemContextScorer<String> {
            override suspend fun score(context: CollectedContext<String>, origin: ContextPath<String>, offset: Int) {
                scored += context.path
            }
        }

        // The collector emits a, excluded, b, c. excluded is dropped before the limit counts, so a
        // and b are scored and returned while c is cut. Had excluded counted toward the limit,
        // only a would have been left.
        val contexts = strategy(Collector("a", "excluded", "b", "c"), scorers = listOf(scorer)).collect(preScoreLimit = 2)

        assertEquals(listOf("a", "b"), contexts.map { it.path })
        assertEquals(listOf("a", "b"), scored)
    }

    @Test
    fun `collection stops at the soft timeout with what it has`() = runBlocking {
        // Stalls 60 s before emitting b, so the 300 ms soft timeout must end collection with a
        // alone.
        val collector = Collector("a", "b") { if (it == "b") delay(60.seconds) }
        lateinit var contexts: List<CollectedContext<String>>

        val elapsed = measureTime {
            contexts = strategy(collector).collectContext("origin", 0, 100, 300.milliseconds)
        }

        assertEquals(listOf("a"), contexts.map { it.path })
        // This bound is far below the 60 s stall, which shows the delay was cancelled rather than
        // waited out.
        assertTrue(elapsed < 10.seconds)
    }

    @Test
    fun `caches reuse the last result only for the same key`() = runBlocking {
        val byFile = Collector("a")
        // Offsets 0 and 15 of origin share one entry, and other is a new key, so the collector
        // runs twice.
        strategy(byFile, CurrentFileCache()).run { collect(offset = 0); collect(offset = 15); collect("other") }
        assertEquals(2, byFile.runs)

        val byLine = Collector("a")
        // offsets 0 and 3 are on line 0, offset 8 on line 1
        strategy(byLine, CurrentLineCache(documents)).run { collect(offset = 0); collect(offset = 3); collect(offset = 8) }
        assertEquals(2, byLine.runs)

        val never = Collector("a")
        strategy(never, NoCache()).run { collect(); collect() }
        // NoCache collects anew on every call.
        assertEquals(2, never.runs)
    }

    @Test
    fun `pickers chain - what one picks is not offered to the next, and each picked context carries its picker`() = runBlocking {
        val snippets = ByContextTypePicker<String>(snippet)
        val files = ByContextTypePicker<String>(file)
        val rest = allContextPicker<String>()

        // The snippet picker takes snippet1 and snippet2. The file picker takes f1 and f2 from
        // what is left, and the all-picker gets nothing. The output is grouped by picker, in
        // arrival order within each group.
        val contexts = strategy(Collector("f1", "snippet1", "f2", "snippet2"), pickers = listOf(snippets, files, rest)).collect()

        assertEquals(listOf("snippet1", "snippet2", "f1", "f2"), contexts.map { it.path })
        assertEquals(listOf(snippets, snippets, files, files), contexts.map { it[PickerKey] })
    }
}
