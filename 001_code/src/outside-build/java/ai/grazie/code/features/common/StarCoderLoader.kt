/*
 * Loads resources stored beside StarCoderTextEncoder: stream opens one by absolute path, bytes
 * reads it fully and closes it, and text decodes those bytes as UTF-8.
 */
package ai.grazie.code.features.common

import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.RootStreamDataLoader
import java.io.InputStream

internal object StarCoderLoader : RootStreamDataLoader {
    /**
     * A missing resource makes the !! throw a NullPointerException.
     */
    override fun stream(
        path: DataLoader.Path,
    ): InputStream = StarCoderTextEncoder::class.java.getResourceAsStream(path.toAbsolutePath())!!

    override suspend fun bytes(path: DataLoader.Path): ByteArray = stream(path).use { it.readBytes() }

    override suspend fun text(path: DataLoader.Path): String = String(bytes(path), Charsets.UTF_8)
}
