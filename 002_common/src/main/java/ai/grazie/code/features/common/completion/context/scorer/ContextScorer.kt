package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

/**
 *  A [ContextScorer] is a scorer that can be used to score a list of [CollectedContext] objects.
 *
 *  Similar code context is assumed to be more relevant to the completion context. So, this
 *  class scores the collected contexts and updates them by adding corresponding scores, so it's not
 *  possible to output multiple scores for one context entity. As well as, the scores *should not* be removed.
 *
 *  Important thing about scores is that they can affect the final result. So, mostly they should not
 *  depend on the number of the collected contexts from the same origin to prevent "rich get richer" problem.
 * */
interface ContextScorer<Path> {

    /**
     * Does nothing by default, so a scorer may leave contexts unscored. Scores are put onto the
     * given contexts in place, never returned.
     */
    suspend fun score(
        contexts: List<CollectedContext<Path>>,
        origin: ContextPath<Path>,
        offset: Int,
    ) = Unit
}
