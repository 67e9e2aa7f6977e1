package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FileTFIDFContextScorer
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Creates a [ContextCollectionStrategy] that collects and scores files using TF-IDF similarity.
 *
 * This strategy first collects files that are related to the file from which completion is requested
 * by path-based heuristics from [PathDistancePathCollector], extracts their full content, and
 * then scores that content with [FileTFIDFContextScorer].
 *
 * The picked files are filtered by the configured TF-IDF threshold and sorted by TF-IDF score,
 * with at most the configured pre-sort limit of candidates.
 *
 * @param queriedLanguages languages to consider when selecting related files.
 * @param languageProvider resolves the language of files in the workspace.
 * @param fs read-only access to the file system.
 * @param workspaceProvider provides workspace roots and file location information.
 * @param documentProvider reads document contents.
 * @param configuration TF-IDF strategy configuration.
 * @param cache cache used by the strategy; defaults to a [CurrentLineCache].
 * @param Path the path type used by the underlying collectors.
 * @param Document the document type used by the document provider.
 */
fun <Path, Document> tfidfStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: TFIDFStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        contextCollector = PathContextCollector(
            PathDistancePathCollector(
                queriedLanguages = queriedLanguages,
                languageProvider = languageProvider,
                fs = fs,
                workspaceProvider = workspaceProvider,
                configuration = configuration.pathCollectorConfiguration,
            ),
            FullFileExtractor(documentProvider),
        ),
        scorers = listOf(FileTFIDFContextScorer(documentProvider, configuration.maxIndexSize)),
        pickers = listOf(MetricFilteringSortingPicker(TFIDFKey, configuration.tfidfThreshold, preSortLimit = configuration.preSortLimit)),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
