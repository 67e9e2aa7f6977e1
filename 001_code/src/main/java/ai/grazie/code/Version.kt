/*
 * Resolves the engine version from the package manifest or the CE_VERSION system property and
 * writes the result back to that property.
 */
package ai.grazie.code

private const val CODE_ENGINE_VERSION_PROPERTY = "CE_VERSION"

val CODE_ENGINE_VERSION: String
    get() = System.getProperty(CODE_ENGINE_VERSION_PROPERTY) ?: "dev"

fun assertCodeEngineVersionIsSpecified(cls: Class<*>) {
    val version = cls.`package`?.implementationVersion ?: System.getProperty(CODE_ENGINE_VERSION_PROPERTY)

    if (version.isNullOrBlank()) {
        error("Code Engine version is not specified in META-INF/MANIFEST.MF. Please file an issue and use another distribution")
    }

    // From here on, CODE_ENGINE_VERSION returns this value instead of dev.
    System.setProperty(CODE_ENGINE_VERSION_PROPERTY, version)
}
