// Stand-in for JetBrains' ai.grazie.utils.cache.SuspendableCache (not published here), written from its
// callers: a map that suspending code may read and fill concurrently.
package ai.grazie.utils.cache

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SuspendableCache<K, V> {
    private val mutex = Mutex()
    private val values = HashMap<K, V>()

    suspend fun get(key: K): V? = mutex.withLock { values[key] }

    suspend fun put(key: K, value: V) = mutex.withLock { values[key] = value }
}
