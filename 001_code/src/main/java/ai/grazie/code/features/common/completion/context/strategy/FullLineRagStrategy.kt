package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullLineRagContextExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.CurrentPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.path.PathDistancePathCollector
import ai.grazie.code.features.common.completion.context.path.RecentFilesPathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.features.common.completion.context.scorer.FullLineRagContextScorer
import ai.grazie.code.features.common.completion.context.scorer.FullLineRagKey
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Factory method for creating a [ContextCollectionStrategy] based on `full-line-rag` implementation. This strategy
 * collects paths from recently used files and from files close to the current one in the workspace.
 *
 * @param queriedLanguages A set of programming languages for which the strategy is applicable.
 * @param fs A [FileSystemProvider.ReadOnly] implementation for accessing file system data. It is used for files relevant for
 *   completion in this strategy.
 * @param workspaceProvider A [WorkspaceProvider] implementation to provide information about the current workspace/project
 *   structure.
 * @param editorActivityProvider An [EditorActivityProvider] implementation providing user's editor activity data (e.g. opened
 *   tabs order).
 * @param documentProvider A [DocumentProvider] implementation for reading document contents.
 * @param textEncoder A [TextEncoder] implementation to encode text into embedding vectors. Embeddings are used for chunks
 *   scoring.
 * @param configuration A [FullLineRagStrategyConfiguration] instance specifying strategy parameters.
 * @param cache A [ContextCollectionStrategy.Cache] implementation for collected context documents.
 *    See [ContextCollectionStrategy] for details.
 */
public fun <Path, Document> fullLineRagStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textEncoder: TextEncoder,
    configuration: FullLineRagStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> =
    fullLineRagStrategy(
        AggregatedPathCollector(
            collectors = listOfNotNull(
                CurrentPathCollector<Path>().takeIf { configuration.fromTheSameFile },
                // Recently used files.
                RecentFilesPathCollector(
                    queriedLanguages = queriedLanguages,
                    languageProvider = languageProvider,
                    workspaceProvider = workspaceProvider,
                    editorActivityProvider = editorActivityProvider,
                    fs = fs,
                    configuration = configuration.pathCollectorConfiguration
                ),
                // Files close to the current one by path.
                PathDistancePathCollector(
                    queriedLanguages = queriedLanguages,
                    languageProvider = languageProvider,
                    fs = fs,
                    workspaceProvider = workspaceProvider,
                    configuration = configuration.pathCollectorConfiguration
                )
            ),
            concurrency = configuration.pathCollectorConcurrency
        ),
        workspaceProvider,
        documentProvider,
        textEncoder,
        configuration,
        cache
    )

/**
 * Shared by the public factory, which builds the path collector itself, while this overload
 * accepts any PathCollector. The star-projected DocumentProvider lets callers with any document
 * type share it. Steps run in a fixed chain: the collector extracts chunks from the collected
 * paths, the scorer attaches a similarity under FullLineRagKey, and the picker filters and sorts
 * by that same key, so scorer and picker must name the same metric. The configured chunkSize
 * reaches both the extractor, through extractorConfiguration, and the scorer, so both see chunks
 * of one size. maxChunksToRetrieve becomes the picker's overall postSortLimit and maxChunksNumber
 * its per-file cap. With the defaults, a chunk whose metric is under 0.1 is dropped, no file gives
 * more than 15 chunks, and at most 1024 remain. The default cache is built from the same
 * documentProvider used for extraction and scoring.
 */
internal fun <Path> fullLineRagStrategy(
    pathCollector: PathCollector<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textEncoder: TextEncoder,
    configuration: FullLineRagStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        contextCollector = PathContextCollector(
            pathCollector = pathCollector,
            contextExtractor = FullLineRagContextExtractor(
                configuration = configuration.extractorConfiguration,
                documentProvider = documentProvider
            )
        ),
        scorers = listOf(
            FullLineRagContextScorer(
                documentProvider = documentProvider,
                textEncoder = textEncoder,
                chunkSize = configuration.chunkSize
            )
        ),
        // Filter chunks based on metric and return chunks with the highest metric.
        pickers = listOf(
            MetricFilteringSortingPicker(
                metricKey = FullLineRagKey,
                threshold = configuration.chunksFilterThreshold,
                postSortLimit = configuration.maxChunksToRetrieve,
                maxChunksPerFile = configuration.maxChunksNumber
            )
        ),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache
    )
