/*
 * Checks how CODE_ENGINE_VERSION is resolved. Without CE_VERSION it reads dev, and the check fails
 * for a class whose package lacks a version. Setting the property makes the check pass and sets
 * the value. A class with a package version wins over the property.
 */
package ai.grazie.code

import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class VersionTest {
    @Test
    fun `the version comes from the class's package, else the CE_VERSION property, else it fails`() {
        System.clearProperty("CE_VERSION")
        try {
            assertEquals("dev", CODE_ENGINE_VERSION)
            val failure = assertFailsWith<IllegalStateException> { assertCodeEngineVersionIsSpecified(VersionTest::class.java) }
            assertEquals("Code Engine version is not specified in META-INF/MANIFEST.MF. Please file an issue and use another distribution", failure.message)

            System.setProperty("CE_VERSION", "1.2.3")
            assertCodeEngineVersionIsSpecified(VersionTest::class.java)
            assertEquals("1.2.3", CODE_ENGINE_VERSION)

            assertCodeEngineVersionIsSpecified(Unit::class.java)
            assertEquals(Unit::class.java.`package`.implementationVersion, CODE_ENGINE_VERSION)
        } finally {
            // Cleared again so the property does not leak into later tests in the same JVM.
            System.clearProperty("CE_VERSION")
        }
    }
}
