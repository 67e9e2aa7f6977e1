package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentFilesPathCollectorEmitPathsInlinedFilterClosure4(
    private val upstream: Flow<Any?>,
    private val pathCollector: RecentFilesPathCollector
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect { value ->
            if (size(value) < pathCollector.configuration.fileSizeLimit) {
                collector.emit(value)
            }
        }
    }

    private suspend fun size(file: Any?): Long {
        return pathCollector.fs.size(file)
    }
}
