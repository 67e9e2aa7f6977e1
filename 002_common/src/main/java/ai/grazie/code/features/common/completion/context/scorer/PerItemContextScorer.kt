/*
 * Lets a scorer handle one context at a time after an optional prepare step for the origin.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

public interface PerItemContextScorer<Path> : ContextScorer<Path> {

    public suspend fun prepare(
        origin: ContextPath<Path>,
        offset: Int,
    ) { }

    public suspend fun score(
        context: CollectedContext<Path>,
        origin: ContextPath<Path>,
        offset: Int,
    )

    /**
     * Wraps the list in a flow, passes it with only this scorer to the flow score extension, and
     * collect runs it to completion before returning.
     */
    override suspend fun score(
        contexts: List<CollectedContext<Path>>,
        origin: ContextPath<Path>,
        offset: Int,
    ): Unit = contexts.asFlow().score(
        listOf(this),
        origin,
        offset,
    ).collect()
}
