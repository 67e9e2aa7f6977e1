package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Factory function to create a [ContextCollectionStrategy] using the path distance approach.
 *
 * This strategy collects files based on their proximity in the directory tree to the current file.
 * It allows all collected contexts to pass through without filtering or sorting.
 *
 * @param queriedLanguages The set of programming languages to consider for context collection.
 * @param languageProvider Provider for detecting file languages.
 * @param fs File system provider for reading files.
 * @param workspaceProvider Provider for workspace information.
 * @param documentProvider Provider for accessing document content.
 * @param configuration Configuration for the strategy.
 * @param cache Optional cache implementation.
 * @return A configured [ContextCollectionStrategy] instance.
 */
fun <Path, Document> pathDistanceStrategy(
  queriedLanguages: LanguageSet,
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  configuration: PathDistanceStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentFileCache(),
): ContextCollectionStrategy<Path> {
  // There are no scorers, and allContextPicker lets every collected context through. Which files
  // are included and their order come only from PathDistancePathCollector and the file size limit.
  // The default cache here is CurrentFileCache, whereas the IoU strategy defaults to
  // CurrentLineCache.
  return ContextCollectionStrategy(
    contextCollector = PathContextCollector(
      pathCollector = PathDistancePathCollector(
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fs = fs,
        workspaceProvider = workspaceProvider,
        configuration = configuration.pathCollectorConfiguration,
      ),
      contextExtractor = FullFileExtractor(
        documentProvider = documentProvider,
      )
    ),
    scorers = emptyList(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
  )
}
