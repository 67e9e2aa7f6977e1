/*
 * Filters an upstream flow of paths, keeping only files whose size, read through the collector's
 * file system, is below the configured size limit.
 */
package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentFilesPathCollectorEmitPathsInlinedFilterClosure4<Path>(
    private val upstream: Flow<Path>,
    private val pathCollector: RecentFilesPathCollector<Path>
) : Flow<Path> {
    override suspend fun collect(collector: FlowCollector<Path>) {
        upstream.collect { value ->
            if (size(value) < pathCollector.configuration.fileSizeLimit) {
                collector.emit(value)
            }
        }
    }

    private suspend fun size(file: Path): Long {
        return pathCollector.fs.size(file)
    }
}
