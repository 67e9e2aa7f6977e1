/*
 * Builds the completion context for one position in a file: candidate contexts stream from the
 * collector, are filtered and capped, scored item by item, then scored as a whole list, and
 * finally narrowed by the pickers. collectContext packs its arguments into a CompletionRequest and
 * hands the whole pipeline to the Cache as a loader, so the cache decides whether the work runs at
 * all. Scorers are split once, at construction, into per-item and batch groups.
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
import kotlin.time.Duration
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

class ContextCollectionStrategy<Path>(
    val contextCollector: ContextCollector<Path>,
    val scorers: List<ContextScorer<Path>>,
    val pickers: List<ContextPicker<Path>>,
    val workspaceProvider: WorkspaceProvider<Path>,
    val documentProvider: DocumentProvider<Path, *>,
    val configuration: Configuration,
    val cache: Cache<Path>,
) {
    /**
     * The check runs at construction, so an empty picker list throws IllegalArgumentException
     * before any request can reach the pipeline.
     */
    init {
        require(pickers.isNotEmpty()) {
            "At least one picker should be provided, otherwise no context will be collected"
        }
    }

    /**
     * Serves as the cache key; data-class equality compares all four fields, so a request
     * differing only in offset or timeout is a distinct key.
     */
    data class CompletionRequest<Path>(
        val path: Path,
        val offset: Int,
        val preScoreLimit: Int,
        val softTimeout: Duration,
    )

    interface Cache<Path> {
        suspend fun getOrPut(
            request: CompletionRequest<Path>,
            loader: suspend () -> List<CollectedContext<Path>>,
        ): List<CollectedContext<Path>>
    }

    data class Configuration(
        val currentFileLengthLimit: Int = DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    ) {
        companion object {
            /**
             * This is 65,536 characters.
             */
            const val DEFAULT_CURRENT_FILE_LENGTH_LIMIT = 64 * 1024
        }
    }

    /**
     * Every scorer lands in exactly one of these two lists: PerItemContextScorer instances go to
     * perItemScorers and all others to batchScorers.
     */
    private val batchScorers: List<ContextScorer<Path>> = scorers.filter { it !is PerItemContextScorer<*> }
    private val perItemScorers: List<PerItemContextScorer<Path>> =
        scorers.filterIsInstance<PerItemContextScorer<Path>>()

    suspend fun collectContext(
        path: Path,
        offset: Int,
        preScoreLimit: Int,
        softTimeout: Duration
    ): List<CollectedContext<Path>> {
        val request = CompletionRequest(path, offset, preScoreLimit, softTimeout)
        return cache.getOrPut(request) { doCollectContext(request) }
    }

    private suspend fun doCollectContext(request: CompletionRequest<Path>): List<CollectedContext<Path>> {
        val currentFileText = documentProvider.charsByPath(request.path)
        // A file of 70,000 characters exceeds the default 65,536 limit and yields an empty list; a
        // null text does not stop collection.
        if (currentFileText != null && currentFileText.length > configuration.currentFileLengthLimit) {
            return emptyList()
        }

        // The same "CurrentFile" path is given to both scoring passes.
        val currentFilePhysicalContext = ContextPath(request.path, "CurrentFile")

        // The limit is applied before per-item scoring to bound its work, and takeUntilTimeout
        // runs on the scored flow before toList; batch scorers need the whole list, so they run
        // only after it is materialized.
        return score(
            ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure0x1(
                contextCollector
                    .contexts(request.path, request.offset)
                    .buffer(),
                this,
            )
                .take(request.preScoreLimit),
            perItemScorers,
            currentFilePhysicalContext,
            request.offset
        )
            .takeUntilTimeout(request.softTimeout)
            .toList()
            .let { collectedContext ->
                score(
                    contexts = collectedContext,
                    scorers = batchScorers,
                    currentFilePhysicalContext = currentFilePhysicalContext,
                    offset = request.offset,
                )
            }
            .let { collectedContext -> pick(collectedContext, pickers) }
    }
}
