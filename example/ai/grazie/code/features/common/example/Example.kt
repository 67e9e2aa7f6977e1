// A runnable example: collects the context for a caret offset in a file of a folder with one of the legacy
// strategies, over the java.nio implementations in NioEditor.kt, and prints what it collected.
package ai.grazie.code.features.common.example

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.extractor.FixedWindowIOUKey
import ai.grazie.code.features.common.completion.context.scorer.FileLinesIOUKey
import ai.grazie.code.features.common.completion.context.scorer.FullLineRagKey
import ai.grazie.code.features.common.completion.context.scorer.PathDistanceKey
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.common.completion.context.strategy.legacyDirectoryStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyFileStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyFullLineRagStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyIntersectionOverUnionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathDistanceStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyRecentFilesSnippetsStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyTFIDFStrategy
import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/**
 * Passed to every strategy except File. The TFIDF strategy gets it twice, once as its leading
 * argument.
 */
private const val PRE_SCORE_LIMIT = 100
private val SOFT_TIMEOUT = 5.seconds

/**
 * Label and key of each metric that main may print. A context shows only the metrics it actually
 * carries, because mapNotNull drops the missing ones.
 */
private val metrics: List<Pair<String, DataHolder.Key<*>>> = listOf(
    "PathDistance" to PathDistanceKey,
    "FileLinesIOU" to FileLinesIOUKey,
    "TFIDF" to TFIDFKey,
    "FixedWindowIOU" to FixedWindowIOUKey,
    "FullLineRag" to FullLineRagKey,
)

/**
 * Builds the named legacy strategy. Its language set holds only the language ExtensionLanguages
 * gives the chosen file, which is that file's extension. The whole folder is the one workspace,
 * and dot-folders are excluded from it.
 */
suspend fun legacyStrategy(name: String, root: Path, file: Path): LegacyContextCollectionStrategy<Path> {
    val languages = LanguageSet(setOf(ExtensionLanguages.language(file)))
    val workspace = FolderWorkspace(root)
    // An unknown name fails through error with an IllegalStateException. RecentFilesSnippets and
    // FullLineRag also take FolderActivity, whose recent files are the folder's files with the
    // most recently modified first. FullLineRag gets a fresh WordIdEncoder, so token ids start
    // anew on each run.
    return when (name) {
        "File" -> legacyFileStrategy()
        "Directory" -> legacyDirectoryStrategy(
            languages, ExtensionLanguages, NioFileSystem, workspace, NioDocuments, PRE_SCORE_LIMIT, SOFT_TIMEOUT,
        )
        "PathDistance" -> legacyPathDistanceStrategy(
            languages, ExtensionLanguages, NioFileSystem, workspace, NioDocuments, PRE_SCORE_LIMIT, SOFT_TIMEOUT,
        )
        "IntersectionOverUnion" -> legacyIntersectionOverUnionStrategy(
            languages, ExtensionLanguages, NioFileSystem, workspace, NioDocuments, PRE_SCORE_LIMIT, SOFT_TIMEOUT,
        )
        "TFIDF" -> legacyTFIDFStrategy(
            PRE_SCORE_LIMIT, languages, ExtensionLanguages, NioFileSystem, workspace, NioDocuments, PRE_SCORE_LIMIT, SOFT_TIMEOUT,
        )
        "RecentFilesSnippets" -> legacyRecentFilesSnippetsStrategy(
            10, languages, ExtensionLanguages, workspace, FolderActivity(root), NioDocuments, NioFileSystem,
            PRE_SCORE_LIMIT, SOFT_TIMEOUT,
        )
        "FullLineRag" -> legacyFullLineRagStrategy(
            languages, ExtensionLanguages, NioFileSystem, workspace, FolderActivity(root), NioDocuments, WordIdEncoder(),
            PRE_SCORE_LIMIT, SOFT_TIMEOUT,
        )
        else -> error("Unknown strategy '$name'")
    }
}

fun main(args: Array<String>) = runBlocking {
    require(args.size == 4) { "Arguments: <folder> <file in it> <caret offset> <strategy name>" }
    // Made absolute and normalized so that the workspace's startsWith checks and the relativize in
    // the output compare like paths. If the second argument is absolute, resolve returns it in
    // place of root.
    val root = Path.of(args[0]).toAbsolutePath().normalize()
    val file = root.resolve(args[1]).normalize()
    val strategy = legacyStrategy(args[3], root, file)
    println("${strategy.name}: ${strategy.description}")
    // A non-numeric offset fails in toInt. Each context prints as one tab-separated line: its path
    // relative to root, its origin, its type id, then name=value for each metric it carries, such
    // as PathDistance=2.
    strategy.contexts(file, args[2].toInt()).collect { context ->
        val values = metrics.mapNotNull { (name, key) -> context[key]?.let { "$name=$it" } }
        println("${root.relativize(context.path)}\torigin=${context.origin}\ttype=${context.type.id}\t${values.joinToString(" ")}")
    }
}
