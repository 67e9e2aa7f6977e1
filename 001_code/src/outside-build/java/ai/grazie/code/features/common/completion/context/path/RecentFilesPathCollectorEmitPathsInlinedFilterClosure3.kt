package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.Language
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentFilesPathCollectorEmitPathsInlinedFilterClosure3(
    private val upstream: Flow<Any?>,
    private val pathCollector: RecentFilesPathCollector
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect { value ->
            if (language(value) in pathCollector.queriedLanguages) {
                collector.emit(value)
            }
        }
    }

    private suspend fun language(file: Any?): Language {
        return pathCollector.languageProvider.language(file)
    }
}
