package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.calculatePathDistance
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.components
import ai.koog.rag.base.files.FileSystemProvider

/**
 * A context scorer that calculates the "path distance" between the file containing the completion request (origin)
 * and each context file.
 *
 * The scoring logic is as follows:
 *
 * 1. Origin Preparation:
 *    - The origin file's path components are calculated and stored once to avoid redundant work.
 *
 * 2. Distance Calculation Per Context:
 *    - The path distance between the origin path components and the context path components is calculated
 *      and stored as the context's score. A lower distance ranks higher.
 */
class PathDistanceContextScorer<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : PerItemContextScorer<Path> {

    /**
     * Computed once per origin and cached on it, so scoring each context reuses the same
     * components.
     */
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        origin[PathComponentsKey] = origin.path.components(fs)
    }

    override suspend fun score(context: CollectedContext<Path>, origin: ContextPath<Path>, offset: Int) {
        // Without prepared components for this origin, every context is left unscored instead of
        // failing.
        val originPathComponents = origin[PathComponentsKey] ?: return
        val pathDistance = calculatePathDistance(originPathComponents, context.path.components(fs))
        context[PathDistanceKey] = pathDistance
    }
}

/**
 * Private key, so only this scorer reads or writes the cached components.
 */
private object PathComponentsKey : DataHolder.Key<List<String>>()
