package ai.grazie.code.features.common.completion

import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlin.time.Duration

/**
 * Emits the values of this flow until it completes or [timeout] elapses, whichever comes first.
 */
fun <T> Flow<T>.takeUntilTimeout(timeout: Duration): Flow<T> = channelFlow {
    // The upstream is collected in a child coroutine. The yield after each send lets the waiting
    // coroutine below run between values.
    val deferred = launch {
        collect {
            send(it)
            yield()
        }
        close()
    }

    // The result is null on timeout. Either way the code goes on to cancel the child.
    withTimeoutOrNull(timeout) {
        deferred.join()
    }

    // Cancelling an already finished child does nothing. After a timeout it stops the upstream,
    // and values not yet sent are dropped.
    deferred.cancel()
    close()
}


/**
 * Emits each value only the first time it is seen (by equals and hashCode), keeping the order of
 * first appearance.
 */
fun <T> Flow<T>.distinct(): Flow<T> {
    return flow {
        // Each collection of the returned flow has its own set of seen values
        val set = LinkedHashSet<T>()
        collect {
            if (set.add(it)) emit(it)
        }
    }
}

/**
 * Returns the values cached in [suspendableCache] under [key] as a flow. If nothing is cached,
 * returns this flow, which stores the values it emitted under [key] when it completes normally.
 *
 * @return a "cached" flow instance
 */
suspend fun <K, T> Flow<T>.cachedIn(suspendableCache: SuspendableCache<K, List<T>>, key: K): Flow<T> {
    val cached = suspendableCache.get(key)
    // A cached empty list still counts as a hit and gives an empty flow. Values are stored only
    // when collection ends with no cause, so a cancelled or failed collection caches nothing.
    return cached?.asFlow() ?: flow {
        val collected = ArrayList<T>()
        this@cachedIn.onEach { collected.add(it) }.onCompletion { cause ->
            if (cause == null) suspendableCache.put(key, collected)
        }.collect(this)
    }
}

/**
 * Jaccard index: for {a,b,c} and {b,c,d} it is 2 / 4 = 0.5. Two empty sets give 0.0 instead of
 * dividing by zero.
 */
fun <T> calculateIoU(set: Set<T>, otherSet: Set<T>): Double {
    val setSize = (set intersect otherSet).size
    val unionSize = set.size + otherSet.size - setSize
    return if (unionSize == 0) 0.0 else setSize.toDouble() / unionSize
}

/**
 * Number of components that are not in the common prefix of both paths.
 */
fun calculatePathDistance(components: List<String>, otherComponents: List<String>): Int {
    // Only the leading run of equal components counts. For [src,a,X.kt] and [src,b,Y.kt] the
    // overlap is 1, so 3 + 3 - 2 = 4.
    val overlapSize = components.zip(otherComponents).takeWhile { (component, otherComponent) -> component == otherComponent }.size
    return components.size + otherComponents.size - 2 * overlapSize
}
