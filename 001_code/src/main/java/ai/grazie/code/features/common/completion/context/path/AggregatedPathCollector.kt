package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.features.common.completion.distinct

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge

/**
 * The path collector that performs aggregation of the results from the collectors collection.
 * Collectors are executed into [concurrency] coroutines without predefined order, the result order is not guaranteed.
 * In case of duplicated paths, only one of them will be emitted.
 */
public class AggregatedPathCollector<Path>(
    private val collectors: List<PathCollector<Path>>,
    private val concurrency: Int = DEFAULT_CONCURRENCY,
) : PathCollector<Path> {
    init {
        // Aggregation needs at least two collectors, so a single collector is rejected at
        // construction.
        require(collectors.size > 1) { "AggregatedPathCollector should have at least 2 collectors" }
    }

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Concurrency below 1 runs every collector at once: with three collectors,
        // DEFAULT_CONCURRENCY gives a merge width of three. Duplicates are judged by ContextPath
        // equality.
        collectors
            .asFlow()
            .flatMapMerge(if (concurrency < 1) collectors.size else concurrency) { collector ->
                collector.paths(origin, offset)
            }
            .distinct()
            .collect(this)
    }

    public companion object {
        /**
         * Any value below 1 means one coroutine per collector.
         */
        public const val DEFAULT_CONCURRENCY: Int = -1
    }
}
