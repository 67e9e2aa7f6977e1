/*
 * Scorer over a whole list of contexts. The default score does nothing and returns no value, so
 * any effect must come through the given contexts.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

interface ContextScorer<Path : Any> {
    suspend fun score(contexts: List<CollectedContext<Path>>, origin: ContextPath<Path>, offset: Int) {}
}
