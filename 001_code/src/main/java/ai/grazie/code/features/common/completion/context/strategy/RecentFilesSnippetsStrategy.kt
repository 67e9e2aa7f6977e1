/*
 * Builds a context collection strategy over recently used files. A RecentFilesPathCollector picks
 * paths and a FixedWindowIOUSnippetExtractor turns their documents into snippets, both wrapped in
 * one PathContextCollector. A single MetricFilteringSortingPicker then filters and sorts the
 * snippets by the FixedWindowIOUKey metric. No scorers are supplied, and every tunable value is
 * read from one RecentFilesSnippetsStrategyConfiguration.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FixedWindowIOUKey
import ai.grazie.code.features.common.completion.context.extractor.FixedWindowIOUSnippetExtractor
import ai.grazie.code.features.common.completion.context.path.RecentFilesPathCollector
import ai.grazie.code.features.common.completion.context.picker.MetricFilteringSortingPicker
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * workspaceProvider goes to both the path collector and the strategy. documentProvider goes to the
 * extractor, the strategy and the default cache. Settings are routed per component:
 * pathCollectorConfiguration and recentFilesLimit to the collector, iouWindowSize to the
 * extractor, iouThreshold and preSortLimit to the picker, and commonStrategyConfiguration to the
 * strategy. The default cache is a CurrentLineCache built over the same documentProvider; pass
 * another Cache to replace it.
 */
public fun <Path, Document> recentFilesSnippetsStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fs: FileSystemProvider.ReadOnly<Path>,
    configuration: RecentFilesSnippetsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentLineCache(documentProvider),
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        contextCollector = PathContextCollector(
            pathCollector = RecentFilesPathCollector(
                queriedLanguages = queriedLanguages,
                languageProvider = languageProvider,
                workspaceProvider = workspaceProvider,
                editorActivityProvider = editorActivityProvider,
                fs = fs,
                configuration = configuration.pathCollectorConfiguration,
                limit = configuration.recentFilesLimit,
            ),
            contextExtractor = FixedWindowIOUSnippetExtractor(
                documentProvider = documentProvider,
                iouWindowSize = configuration.iouWindowSize,
            ),
        ),

        scorers = emptyList(),
        pickers = listOf(
            MetricFilteringSortingPicker(
                metricKey = FixedWindowIOUKey,
                threshold = configuration.iouThreshold,
                preSortLimit = configuration.preSortLimit,
            )
        ),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
