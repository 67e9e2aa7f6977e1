package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Factory function to create a [ContextCollectionStrategy] using the Intersection over Union (IoU) approach.
 *
 * This strategy collects files based on their proximity in the directory tree and then scores them
 * based on the intersection over union of the lines of the current file and the collected files.
 * It filters and sorts the contexts based on the IoU score and a threshold.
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
fun <Path, Document> intersectionOverUnionStrategy(
  queriedLanguages: LanguageSet,
  languageProvider: LanguageProvider<Path>,
  fs: FileSystemProvider.ReadOnly<Path>,
  workspaceProvider: WorkspaceProvider<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  configuration: IntersectionOverUnionStrategyConfiguration,
  cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> {
  // Candidates are gathered by directory proximity and read as whole files.
  // FileLinesIOUContextScorer then stores a score under FileLinesIOUKey, and the picker filters
  // and sorts on that same key. Replacing the scorer without changing metricKey leaves the picker
  // with no score to read. threshold and preSortLimit are passed through from the configuration as
  // they are, so either may be null. The same documentProvider feeds extraction, scoring, the
  // strategy and the default cache.
  return ContextCollectionStrategy(
    contextCollector = PathContextCollector(
      pathCollector = PathDistancePathCollector(
        queriedLanguages = queriedLanguages,
        languageProvider = languageProvider,
        fs = fs,
        workspaceProvider = workspaceProvider,
        configuration = configuration.pathCollectorConfiguration
      ),
      contextExtractor = FullFileExtractor(
        documentProvider = documentProvider,
      )
    ),
    scorers = listOf(
      FileLinesIOUContextScorer(
        documentProvider = documentProvider
      )
    ),
    pickers = listOf(
      MetricFilteringSortingPicker(
        metricKey = FileLinesIOUKey,
        threshold = configuration.iouThreshold,
        preSortLimit = configuration.preSortLimit
      )
    ),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
  )
}
