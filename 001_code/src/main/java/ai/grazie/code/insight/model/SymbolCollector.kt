package ai.grazie.code.insight.model

/**
 * Collects the symbols defined in a file.
 */
interface SymbolCollector<Path> {
    /**
     * Lets callers skip files this collector does not handle.
     */
    suspend fun isApplicable(path: Path): Boolean

    suspend fun collectSymbols(path: Path): List<SymbolDefinition>
}

data class SymbolDefinition(val name: String, val offset: Int, val type: String?)
