/*
 * Filters an upstream flow of paths, emitting only those whose language, resolved per path through
 * the collector's language provider, is one of the collector's queried languages.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.Language
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentFilesPathCollectorEmitPathsInlinedFilterClosure3<Path>(
    private val upstream: Flow<Path>,
    private val pathCollector: RecentFilesPathCollector<Path>
) : Flow<Path> {
    override suspend fun collect(collector: FlowCollector<Path>) {
        // Nothing runs until collected, and each collection reads upstream again and repeats every
        // language lookup.
        upstream.collect { value ->
            if (language(value) in pathCollector.queriedLanguages) {
                collector.emit(value)
            }
        }
    }

    private suspend fun language(file: Path): Language {
        return pathCollector.languageProvider.language(file)
    }
}
