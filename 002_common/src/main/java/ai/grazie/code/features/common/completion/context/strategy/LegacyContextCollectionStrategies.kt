/*
 * Builds named LegacyContextCollectionStrategy objects by wrapping strategy factory lambdas in
 * LegacyContextCollectionStrategyDelegate, together with a display description, a pre-score limit
 * and a soft timeout. Each builder finds its settings in a shared configurations map under its
 * strategy name and falls back to a default configuration object, printing a warning, when the
 * entry is missing or of the wrong type. That lookup sits inside the factory lambda, so it runs
 * when the delegate invokes the lambda, not when the builder is called. A flow extension exposes
 * one strategy's emitted contexts for a path and offset.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Cold flow: nothing runs until collection, and each collection calls emitContexts again with the
 * same path and offset.
 */
fun <Path> LegacyContextCollectionStrategy<Path>.contexts(path: Path, offset: Int): Flow<CollectedContext<Path>> = flow {
    emitContexts(path, offset)
}

/**
 * Returns the configuration registered under [name], or [default] when it is missing or of another type.
 */
private inline fun <reified Configuration> effectiveConfiguration(
    configurations: Map<String, Any>,
    name: String,
    default: Configuration
): Configuration = when (val config = configurations[name]) {
    // With the empty map that every builder takes by default, this branch is taken on each lookup,
    // so a warning is printed every time a factory lambda runs.
    null -> default.also { println("WARNING: No configuration for $name, using default") }
    // Configuration is reified, so this check tests the value's runtime class. Warnings go to
    // standard output through println.
    !is Configuration -> default.also { println("WARNING: Configuration for $name is not a ${Configuration::class.simpleName}, using default") }
    else -> config
}

/**
 * Unlike the other builders, this one takes no providers and hard-codes a pre-score limit of 0 and
 * a zero soft timeout instead of accepting them from the caller.
 */
fun <Path>  legacyFileStrategy(configurations: Map<String, Any> = emptyMap()) : LegacyContextCollectionStrategy<Path> {
    // The name is both the delegate's name and the key into configurations, so changing it changes
    // which map entry is read.
    val name = "File"
    return LegacyContextCollectionStrategyDelegate(name, "Current file",
        { fileStrategy(effectiveConfiguration(configurations, name, FileStrategyConfiguration())) },
        0, Duration.ZERO)
}


/**
 * Passes the caller's preScoreLimit and softTimeout straight to the delegate, as do all the
 * remaining builders.
 */
fun <Path, Document> legacyDirectoryStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    val name = "Directory"
    val strategy = { directoryStrategy(queriedLanguages, languageProvider, fs, workspaceProvider, documentProvider,
        effectiveConfiguration(configurations, name, DirectoryStrategyConfiguration())) }
    // queriedLanguages is interpolated through its string form, so the description depends on how
    // LanguageSet prints.
    return LegacyContextCollectionStrategyDelegate(name, "$queriedLanguages files from the current directory", strategy, preScoreLimit, softTimeout)
}


/**
 * Of these builders, this one and the recent-files one are the two that take an
 * EditorActivityProvider. This one is the only one that takes a TextEncoder.
 */
fun <Path, Document> legacyFullLineRagStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textEncoder: TextEncoder,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    // Configuration is looked up under "FullLineRag" and must be a
    // FullLineRagStrategyConfiguration, otherwise the default is used.
    val name = "FullLineRag"
    val strategy = { fullLineRagStrategy(queriedLanguages, languageProvider, fs, workspaceProvider, editorActivityProvider,
        documentProvider, textEncoder, effectiveConfiguration(configurations, name, FullLineRagStrategyConfiguration())) }
    return LegacyContextCollectionStrategyDelegate(name,
    "Best chunks from recent and nearby files by fixed window IoU metric",
    strategy, preScoreLimit, softTimeout)
}

/**
 * The description states the metric: for example, two files sharing 2 lines out of 8 distinct
 * lines overall score 2/8 = 0.25.
 */
fun <Path, Document> legacyIntersectionOverUnionStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    val name = "IntersectionOverUnion"
    val strategy = { intersectionOverUnionStrategy(queriedLanguages, languageProvider, fs, workspaceProvider, documentProvider,
        effectiveConfiguration(configurations, name, IntersectionOverUnionStrategyConfiguration())) }
    return LegacyContextCollectionStrategyDelegate(name,
        "top $queriedLanguages files by IoU metric `len(file_lines & other_file_lines) / len(file_lines | other_file_lines)`",
        strategy, preScoreLimit, softTimeout)
}

fun <Path, Document> legacyPathDistanceStrategy(
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    val name = "PathDistance"
    val strategy = { pathDistanceStrategy(queriedLanguages, languageProvider, fs, workspaceProvider, documentProvider,
        effectiveConfiguration(configurations, name, PathDistanceStrategyConfiguration())) }
    return LegacyContextCollectionStrategyDelegate(name,
        "$queriedLanguages files sorted by the distance in a project file tree",
        strategy, preScoreLimit, softTimeout)
}

/**
 * Parameter order differs from the other builders: recentFilesLimit comes first and fs follows
 * documentProvider.
 */
fun <Path, Document> legacyRecentFilesSnippetsStrategy(
    recentFilesLimit: Int,
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    editorActivityProvider: EditorActivityProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fs: FileSystemProvider.ReadOnly<Path>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    val name = "RecentFilesSnippets"
    val strategy = { recentFilesSnippetsStrategy(queriedLanguages, languageProvider, workspaceProvider, editorActivityProvider,
        documentProvider, fs,
        effectiveConfiguration(configurations, name, RecentFilesSnippetsStrategyConfiguration()).copy(recentFilesLimit = recentFilesLimit)) }
    return LegacyContextCollectionStrategyDelegate(name,
        "Best $queriedLanguages snippets from recent files by fixed window IoU metric",
        strategy, preScoreLimit, softTimeout)
}

fun <Path, Document> legacyTFIDFStrategy(
    maxIndexSize: Int,
    queriedLanguages: LanguageSet,
    languageProvider: LanguageProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    // maxIndexSize from the argument replaces the configured value and also appears in the
    // description, so both always agree.
    val name = "TFIDF"
    val strategy = { tfidfStrategy(queriedLanguages, languageProvider, fs, workspaceProvider, documentProvider,
        effectiveConfiguration(configurations, name, TFIDFStrategyConfiguration()).copy(maxIndexSize = maxIndexSize)) }
    return LegacyContextCollectionStrategyDelegate(name,
        "top files by TF-IDF metric among $maxIndexSize nearest files",
        strategy, preScoreLimit, softTimeout)
}

/**
 * Reference must be non-null (Any bound). The reference, resolve and declaration providers are
 * passed through unchanged to resolvedExternalDeclarationsStrategy.
 */
fun <Path, Document, Reference : Any> legacyResolvedExternalDeclarationsStrategy(
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    referenceProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    resolveProvider: ResolveProvider<Path, Reference>,
    declarationByOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
    preScoreLimit: Int,
    softTimeout: Duration,
    descriptionSuffix: String,
    configurations: Map<String, Any> = emptyMap(),
) : LegacyContextCollectionStrategy<Path> {
    val name = "ExternalDeclarations"
    val strategy = { resolvedExternalDeclarationsStrategy(
        fs, workspaceProvider, documentProvider,
        referenceProvider, resolveProvider, declarationByOffsetProvider,
        effectiveConfiguration(configurations, name, ResolvedExternalDeclarationsStrategyConfiguration())
    ) }
    // A blank suffix becomes null and listOfNotNull drops it, giving "External declarations".
    // Otherwise joinToString uses ", ", so the suffix "Kotlin" gives "External declarations,
    // Kotlin".
    val description = listOfNotNull("External declarations", descriptionSuffix.ifBlank { null }).joinToString()
    return LegacyContextCollectionStrategyDelegate(name, description,
        strategy, preScoreLimit, softTimeout)
}
