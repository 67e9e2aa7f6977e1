/*
 * Holds an imported name as source segments with an optional name and alias.
 */
package ai.grazie.code.features.common

public data class ImportedQualifiedName(
    val source: List<String>,
    val name: String?,
    val alias: String? = null
) {
    init {
        // Throws IllegalArgumentException for an empty list or any empty segment, e.g. listOf("a",
        // "").
        require(source.isNotEmpty() && source.none { it.isEmpty() }) {
            "Source cannot be empty or contain empty strings"
        }
    }
}
