/*
 * Builds a context collection strategy from resolved symbol declarations. A
 * ResolvedExternalSymbolCollector uses the reference and resolve providers to choose paths, and a
 * ResolvedSymbolDeclarationContextExtractor turns them into context through the
 * declaration-by-offset provider, both inside one PathContextCollector. The only picker is
 * allContextPicker(), called with no arguments, and no scorers are given. Limits come from a
 * ResolvedExternalDeclarationsStrategyConfiguration.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.collector.ResolvedExternalSymbolCollector
import ai.grazie.code.features.common.completion.context.extractor.ResolvedSymbolDeclarationContextExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Reference stays generic, so the reference and resolve providers must agree on one type, which
 * the compiler checks. fs reaches only the path collector, while workspaceProvider and
 * documentProvider reach only the strategy. The default cache is a CurrentFileCache, which, unlike
 * the recent-files default, takes no document provider.
 */
public fun <Path, Document, Reference> resolvedExternalDeclarationsStrategy(
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    referenceProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    resolveProvider: ResolveProvider<Path, Reference>,
    declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
    configuration: ResolvedExternalDeclarationsStrategyConfiguration,
    cache: ContextCollectionStrategy.Cache<Path> = CurrentFileCache(),
): ContextCollectionStrategy<Path> =
    ContextCollectionStrategy(
        contextCollector = PathContextCollector(
            pathCollector = ResolvedExternalSymbolCollector(
                referenceProvider = referenceProvider,
                resolveProvider = resolveProvider,
                fs = fs,
                configuration = configuration.pathCollectorConfiguration,
            ),
            contextExtractor = ResolvedSymbolDeclarationContextExtractor(declarationByOffsetProvider),
        ),

        scorers = emptyList(),
        pickers = listOf(allContextPicker()),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = configuration.commonStrategyConfiguration,
        cache = cache,
    )
