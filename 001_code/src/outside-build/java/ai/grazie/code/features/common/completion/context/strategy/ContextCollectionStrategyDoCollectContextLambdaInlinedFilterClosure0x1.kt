package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * An auxiliary flow that filters out excluded paths based on the configured [ContextCollectionStrategy.workspaceProvider].
 */
class ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure0x1<Path>(
    private val flow: Flow<CollectedContext>,
    private val strategy: ContextCollectionStrategy<Path>,
) : Flow<CollectedContext> {
    override suspend fun collect(collector: FlowCollector<CollectedContext>) {
        flow.collect(object : FlowCollector<CollectedContext> {
            override suspend fun emit(value: CollectedContext) {
                val path = value.path
                if (!strategy.workspaceProvider.isExcluded(path)) {
                    collector.emit(value)
                }
            }
        })
    }
}
