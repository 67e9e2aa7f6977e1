package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.CurrentDirectoryFilesPathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * A context collection strategy that collects files in the directory of the current file.
 * All context items of the directory are eligible for completions.
 */
fun <Path, Document> directoryStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configuration: DirectoryStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentFileCache(),
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = PathContextCollector(
        pathCollector = CurrentDirectoryFilesPathCollector(
            queriedLanguages = queriedLanguages,
            languageProvider = languageProvider,
            fs = fs,
            workspaceProvider = workspaceProvider,
            configuration = configuration.pathCollectorConfiguration,
        ),
        contextExtractor = FullFileExtractor(documentProvider),
    ),
    scorers = emptyList(),
    pickers = listOf(allContextPicker()),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    configuration = configuration.commonStrategyConfiguration,
    cache = cache
)
