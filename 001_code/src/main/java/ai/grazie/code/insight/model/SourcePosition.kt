package ai.grazie.code.insight.model

/**
 * An offset in the file at [path].
 */
data class SourcePosition<Path>(val path: Path, val offset: Int)
