/*
 * Flow helpers for completion: a time-limited relay, per-collection deduplication, result caching
 * under a caller-given key, and two similarity measures over sets and path components. Each
 * returned flow starts work only when collected, except that cachedIn reads the cache at call
 * time.
 */
package ai.grazie.code.features.common.completion

import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Re-emits values of this flow until [timeout] elapses, then stops collecting and closes.
 */
fun <T> Flow<T>.takeUntilTimeout(timeout: Duration): Flow<T> = channelFlow {
    val collectorJob = launch {
        this@takeUntilTimeout.collect { value ->
            send(value)
            yield()
        }
    }

    // Waits until upstream finishes or the timeout passes, whichever is first; cancel then stops
    // upstream if it is still running.
    withTimeoutOrNull(timeout) { collectorJob.join() }
    collectorJob.cancel()

    close()
}

// Each collection of the returned flow has its own set of seen values.
fun <T> Flow<T>.distinct(): Flow<T> {
    return flow {
        val distinctValues = mutableSetOf<T>()
        collect { value ->
            if (value !in distinctValues) {
                emit(value)
                distinctValues.add(value)
            }
        }
    }
}

suspend fun <K : Any, T : Any> Flow<T>.cachedIn(suspendableCache: SuspendableCache<K, List<T>>, key: K): Flow<T> {
    val cachedValues = suspendableCache.get(key)

    return if (cachedValues != null) {
        cachedValues.asFlow()
    } else flow {
        val valuesBuffer = mutableListOf<T>()

        this@cachedIn
            .onEach { valuesBuffer.add(it) }
            .onCompletion { cause ->
                if (cause == null) suspendableCache.put(key, valuesBuffer)
            }
            .collect(this)
    }
}

fun <T> calculateIoU(set: Set<T>, otherSet: Set<T>): Double {
    val intersection = set.intersect(otherSet).size
    // For {a,b,c} and {b,c,d}: intersection 2, union 3+3-2=4, result 0.5; two empty sets give 0.0.
    val union = set.size + otherSet.size - intersection

    return if (union == 0) 0.0 else intersection.toDouble() / union
}

fun calculatePathDistance(components: List<String>, otherComponents: List<String>): Int {
    // Counts the shared leading components; for [a,b,c] and [a,b,d,e] the prefix is 2, so distance
    // is 3+4-4=3.
    val intersection = components.zip(otherComponents).takeWhile { (x, y) -> x == y }.size

    return components.size + otherComponents.size - 2 * intersection
}
