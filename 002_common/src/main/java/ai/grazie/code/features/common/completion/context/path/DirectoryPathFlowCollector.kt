/*
 * Wraps each value sent to this collector in a ContextPath with origin "Directory" and forwards it
 * to the downstream collector.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

private class DirectoryPathFlowCollector<T>(private val downstream: FlowCollector<ContextPath<T>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit(
            ContextPath(
                value,
                origin ="Directory",
            ),
        )
    }
}
