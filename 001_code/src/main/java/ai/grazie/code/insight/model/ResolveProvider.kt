package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * Resolves a reference found in the file at `path` to the positions of its declarations. The language support hands one in.
 */
interface ResolveProvider<Path, Reference> {
    /**
     * Lets callers skip files whose references this provider cannot resolve.
     */
    suspend fun isApplicable(path: Path): Boolean

    fun resolve(path: Path, reference: Reference): Flow<SourcePosition<Path>>
}
