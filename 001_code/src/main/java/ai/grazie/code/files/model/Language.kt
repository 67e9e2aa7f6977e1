package ai.grazie.code.files.model

/**
 * Equality is by name only. toString gives the bare name, so LanguageSet.toString reads as a
 * comma-separated list.
 */
data class Language(val name: String) {
    override fun toString(): String = name
}

/**
 * The languages a strategy is queried for.
 */
class LanguageSet(private val languages: Set<Language>) {
    operator fun contains(language: Language): Boolean = language in languages

    override fun toString(): String = languages.joinToString()
}

/**
 * Tells the language of a file. The editor hands one in.
 */
interface LanguageProvider<Path> {
    suspend fun language(path: Path): Language
}
