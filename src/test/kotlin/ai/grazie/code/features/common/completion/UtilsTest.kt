/*
 * Exercises the flow helpers and metric functions in one test: timeout pass-through, distinct,
 * caching through cachedIn, IoU and path distance.
 */
package ai.grazie.code.features.common.completion

import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds

class UtilsTest {
    @Test
    fun `flow and metric utilities`() = runBlocking {
        // A flow that ends well within the timeout comes through whole.
        assertEquals(listOf(1, 2, 3), flowOf(1, 2, 3).takeUntilTimeout(5.seconds).toList())

        val distinct = flowOf(1, 2, 1, 3).distinct()
        assertEquals(listOf(1, 2, 3), distinct.toList())
        // each collection of the returned flow has its own values seen
        assertEquals(listOf(1, 2, 3), distinct.toList())

        var runs = 0
        val source = flow { runs++; emit("a"); emit("b") }
        val cache = SuspendableCache<String, List<String>>()
        // The second collection is answered from the cache, so the flow body runs only once.
        repeat(2) { assertEquals(listOf("a", "b"), source.cachedIn(cache, "key").toList()) }
        assertEquals(1, runs)
        // a collection cut short is not cached, nor are two collections of one uncached flow cached as one
        assertEquals(listOf("a"), source.cachedIn(cache, "cut").take(1).toList())
        assertEquals(null, cache.get("cut"))
        val uncached = source.cachedIn(cache, "twice")
        repeat(2) { uncached.toList() }
        assertEquals(listOf("a", "b"), cache.get("twice"))

        // The intersection {2, 3} has 2 elements and the union {1, 2, 3, 4} has 4, so the result
        // is 2/4 = 0.5.
        assertEquals(0.5, calculateIoU(setOf(1, 2, 3), setOf(2, 3, 4)))
        // The lists share the prefix a; the remaining b and c on one side and d on the other count
        // 2 + 1 = 3.
        assertEquals(3, calculatePathDistance(listOf("a", "b", "c"), listOf("a", "d")))
    }
}
