/*
 * Reads one classpath resource through StarCoderLoader's stream, bytes and text accessors and
 * expects the same UTF-8 content from each.
 */
package ai.grazie.code.features.common

import ai.grazie.utils.mpp.DataLoader
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class StarCoderLoaderTest {
    @Test
    fun `a StarCoder resource is read off the classpath as a stream, bytes and text`() = runBlocking {
        val path = DataLoader.Path("starcoder", "vocab.txt")

        assertEquals("héllo\n", StarCoderLoader.stream(path).use { String(it.readBytes(), Charsets.UTF_8) })
        // toByteArray uses UTF-8, so é takes up two of the bytes.
        assertEquals("héllo\n".toByteArray().toList(), StarCoderLoader.bytes(path).toList())
        assertEquals("héllo\n", StarCoderLoader.text(path))
    }
}
