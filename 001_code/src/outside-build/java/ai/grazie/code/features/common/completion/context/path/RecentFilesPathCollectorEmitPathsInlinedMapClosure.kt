/*
 * Wraps each path from the upstream flow in a ContextPath tagged with the fixed label "Recent",
 * keeping upstream order and emitting one result per input.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentFilesPathCollectorEmitPathsInlinedMapClosure<Path>(private val upstream: Flow<Path>) : Flow<ContextPath<Path>> {

    override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) {
        upstream.collect { value ->
            collector.emit(ContextPath(value, "Recent"))
        }
    }
}
