/*
 * Builds the list of completion context items for a position in a file, going first through a
 * cache that the caller supplies. On a cache miss, items from the collector are filtered by
 * workspace exclusion and capped by a limit. They are then scored one by one, cut off at a soft
 * timeout, scored again as a whole list, and handed to the pickers. The scorers are split into
 * per-item and batch groups once, at construction, so each stage applies only its own kind.
 * Because the cache key is the whole request, a different limit or timeout makes a separate entry.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.collector.ContextCollector
import ai.grazie.code.features.common.completion.context.collector.contexts
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.context.picker.pick
import ai.grazie.code.features.common.completion.context.scorer.ContextScorer
import ai.grazie.code.features.common.completion.context.scorer.PerItemContextScorer
import ai.grazie.code.features.common.completion.context.scorer.score
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.charsByPath
import ai.koog.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlin.time.Duration

public class ContextCollectionStrategy<Path>(
    public val contextCollector: ContextCollector<Path>,
    public val scorers: List<ContextScorer<Path>>,
    public val pickers: List<ContextPicker<Path>>,
    public val workspaceProvider: WorkspaceProvider<Path>,
    public val documentProvider: DocumentProvider<Path, *>,
    public val configuration: Configuration,
    public val cache: Cache<Path>,
) {
    /**
     * Batch scorers are all scorers that are not PerItemContextScorer; they run only on the
     * finished list, after the timeout stage.
     */
    private val batchScorers = scorers.filterNot { it is PerItemContextScorer<*> }
    private val perItemScorers = scorers.filterIsInstance<PerItemContextScorer<Path>>()

    init {
        // Fails construction with IllegalArgumentException when the list is empty.
        require(pickers.isNotEmpty()) { "At least one picker should be provided, otherwise no context will be collected" }
    }

    public suspend fun collectContext(
        path: Path,
        offset: Int,
        preScoreLimit: Int,
        softTimeout: Duration,
    ): List<CollectedContext<Path>> {
        val request = CompletionRequest(path, offset, preScoreLimit, softTimeout)
        // Collection runs only inside the loader, so the Cache implementation decides when
        // doCollectContext is actually invoked.
        return cache.getOrPut(request) { doCollectContext(request) }
    }

    private suspend fun doCollectContext(request: CompletionRequest<Path>): List<CollectedContext<Path>> {
        // protection against too long files
        val length = documentProvider.charsByPath(request.path)?.length
        // A null length, meaning no document was found, does not stop collection. With the default
        // limit of 65536, a file of 70000 characters returns an empty list.
        if (length != null && length > configuration.currentFileLengthLimit) {
            return emptyList()
        }

        val origin = ContextPath(
            path = request.path,
            origin = "CurrentFile",
        )

        // buffer lets the collector produce items ahead of the exclusion filter, instead of
        // waiting for each item to be consumed.
        val contexts = contextCollector.contexts(request.path, request.offset)
            .buffer()
            .filter { !workspaceProvider.isExcluded(it.path) }

        // A preScoreLimit of zero or less yields no items at all. A limit of 50 passes at most the
        // first 50 items that are not excluded.
        val batched = contexts
            .let { if (request.preScoreLimit > 0) it.take(request.preScoreLimit) else emptyFlow() }
            .score(perItemScorers, origin = origin, offset = request.offset)
            .takeUntilTimeout(request.softTimeout)
            .toList()
            .score(batchScorers, origin = origin, offset = request.offset)

        return batched.pick(pickers)
    }

    public interface Cache<Path> {
        public suspend fun getOrPut(
            request: CompletionRequest<Path>,
            loader: suspend () -> List<CollectedContext<Path>>,
        ): List<CollectedContext<Path>>
    }


    public data class Configuration(
        /**
         * Maximum size of the current file to be processed. If the file is bigger, it won't be processed for context
         * collection.
         */
        public val currentFileLengthLimit: Int = DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    ) {
        public companion object {
            public const val DEFAULT_CURRENT_FILE_LENGTH_LIMIT: Int = 64 * 1024
        }
    }

    /**
     * Equality covers all four fields, which is what the cache compares; the internal constructor
     * keeps creation inside this module.
     */
    public data class CompletionRequest<Path> internal constructor(
        val path: Path,
        val offset: Int,
        val preScoreLimit: Int,
        val softTimeout: Duration,
    )
}
