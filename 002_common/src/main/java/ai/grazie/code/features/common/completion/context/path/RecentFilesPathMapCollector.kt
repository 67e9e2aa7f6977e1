package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

// Wraps every emitted path into a ContextPath tagged as coming from recent files
class RecentFilesPathMapCollector<T>(private val collector: FlowCollector<ContextPath<T>>) : FlowCollector<T> {

    /**
     * Each value is forwarded to the wrapped collector as a ContextPath labelled "Recent".
     */
    override suspend fun emit(value: T) = collector.emit(ContextPath(value, "Recent"))
}
