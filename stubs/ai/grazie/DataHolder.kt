// Stand-in for JetBrains' ai.grazie.DataHolder (not published here), written from its callers:
// typed values stored per key on each holder, safe to use from concurrent flows.
package ai.grazie

import java.util.concurrent.ConcurrentHashMap

open class DataHolder {
    open class Key<T>

    private val values = ConcurrentHashMap<Key<*>, Any>()

    fun <T : Any> put(key: Key<T>, value: T) {
        values[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: Key<T>): T? = values[key] as T?

    operator fun <T : Any> set(key: Key<T>, value: T) = put(key, value)
}
