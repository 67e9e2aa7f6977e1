package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * Finds the references that a request (such as a caret offset) points at in a file. The language support hands one in.
 */
interface ReferenceByRequestProvider<Path, Request, Reference> {
    /**
     * Lets callers skip files this provider does not handle before asking for references.
     */
    suspend fun isApplicable(path: Path): Boolean

    fun collectReferences(path: Path, request: Request): Flow<Reference>
}
