package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentFilesPathCollectorEmitPathsInlinedMapClosure(private val upstream: Flow<Any?>) : Flow<ContextPath<Any?>> {

    override suspend fun collect(collector: FlowCollector<ContextPath<Any?>>) {
        upstream.collect { value ->
            collector.emit(ContextPath(value, "Recent"))
        }
    }
}
