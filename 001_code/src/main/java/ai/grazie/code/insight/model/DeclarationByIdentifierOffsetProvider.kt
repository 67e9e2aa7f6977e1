package ai.grazie.code.insight.model

/**
 * Gives the text of the declaration whose identifier stands at an offset. The language support hands one in.
 */
interface DeclarationByIdentifierOffsetProvider<Path> {
    /**
     * Lets callers skip files this provider does not handle.
     */
    suspend fun isApplicable(path: Path): Boolean

    suspend fun getDeclaration(path: Path, offset: Int): String
}
