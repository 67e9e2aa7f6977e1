package ai.grazie.code.features.common.completion.context

/**
 * The kind of a collected context: [id] for machines, [presentation] for people.
 */
data class ContextType(val id: String, val presentation: String)
