// Stand-in for JetBrains' ai.grazie.utils.mpp data loaders (not published here), written from their callers:
// resources named by a path, read as bytes or text.
package ai.grazie.utils.mpp

import java.io.InputStream

interface DataLoader {
    class Path(vararg val segments: String) {
        fun toAbsolutePath(): String = segments.joinToString("/", prefix = "/")
    }

    suspend fun bytes(path: Path): ByteArray

    suspend fun text(path: Path): String
}

interface RootStreamDataLoader : DataLoader {
    fun stream(path: DataLoader.Path): InputStream
}
