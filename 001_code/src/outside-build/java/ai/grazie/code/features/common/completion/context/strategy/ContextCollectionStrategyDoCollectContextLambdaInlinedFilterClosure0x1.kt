/*
 * Wraps a flow of collected context and passes on only the items whose path the strategy's
 * workspace provider does not report as excluded, keeping the upstream order.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * An auxiliary flow that filters out excluded paths based on the configured [ContextCollectionStrategy.workspaceProvider].
 */
class ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure0x1<Path>(
    private val flow: Flow<CollectedContext<Path>>,
    private val strategy: ContextCollectionStrategy<Path>,
) : Flow<CollectedContext<Path>> {
    /**
     * Each call starts a new collection of the wrapped flow, and items are checked one at a time
     * as they arrive.
     */
    override suspend fun collect(collector: FlowCollector<CollectedContext<Path>>) {
        flow.collect(object : FlowCollector<CollectedContext<Path>> {
            override suspend fun emit(value: CollectedContext<Path>) {
                val path = value.path
                // Excluded items are dropped without a signal, and the check runs once for each
                // emitted item.
                if (!strategy.workspaceProvider.isExcluded(path)) {
                    collector.emit(value)
                }
            }
        })
    }
}
