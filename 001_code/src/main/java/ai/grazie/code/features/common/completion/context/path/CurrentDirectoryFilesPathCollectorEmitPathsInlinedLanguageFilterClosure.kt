package ai.grazie.code.features.common.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the paths whose language is one of the owner's queried languages.
 */
class CurrentDirectoryFilesPathCollectorEmitPathsInlinedLanguageFilterClosure<T>(
  private val upstream: Flow<T>,
  private val owner: CurrentDirectoryFilesPathCollector<T>,
): Flow<T> {
  /**
   * One language lookup per path. A path whose language is not in the owner's queried set is
   * dropped, and order is kept.
   */
  override suspend fun collect(collector: FlowCollector<T>) {
    upstream.collect { value ->
      val languages = owner.queriedLanguages
      val language = owner.languageProvider.language(value)
      if (language in languages) collector.emit(value)
    }
  }
}
