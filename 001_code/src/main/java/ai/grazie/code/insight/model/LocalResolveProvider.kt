package ai.grazie.code.insight.model

/**
 * Resolves the identifier at an offset to its definitions within the same file.
 */
interface LocalResolveProvider<Path, Offset> {
    /**
     * Not suspending, unlike resolve, so it can be checked outside a coroutine.
     */
    fun isApplicable(path: Path): Boolean

    suspend fun resolve(path: Path, caretOffset: Offset): List<SourcePosition<Path>>
}
