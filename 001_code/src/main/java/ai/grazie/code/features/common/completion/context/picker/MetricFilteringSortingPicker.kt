/*
 * Selects contexts by one metric. A FilteringSortingPicker drops contexts lacking the metric or
 * below the threshold and orders the rest by it, best first. pick then caps how many contexts each
 * path keeps and trims the total to postSortLimit.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.scorer.contextDescendingComparator
import ai.grazie.code.features.common.completion.context.scorer.MetricKey

class MetricFilteringSortingPicker<Path, T : Any>(
    val metricKey: MetricKey<T>,
    val threshold: T? = null,
    val preSortLimit: Int? = null,
    val postSortLimit: Int? = null,
    val maxChunksPerFile: Int? = null,
) : ContextPicker<Path> {
    private val picker = FilteringSortingPicker<Path>(
    filter = { context ->
        val value = context[metricKey]
        value != null && (threshold == null || metricKey.comparator.compare(value, threshold) >= 0)
    },
    comparator = metricKey.contextDescendingComparator(threshold),
    preSortLimit = preSortLimit,
    )

    override suspend fun pick(contexts: List<CollectedContext<Path>>): List<CollectedContext<Path>> {
        val sorted = picker.pick(contexts)
        // The best contexts of each file, at most maxChunksPerFile of them, keep their places
        val taken = HashMap<Path, Int>()
        // merge counts each path as contexts go by in sorted order, e.g. limit 2 with paths A, A,
        // A, B keeps the first two A and the B.
        val capped = maxChunksPerFile?.let { limit -> sorted.filter { taken.merge(it.path, 1, Int::plus)!! <= limit } } ?: sorted
        return postSortLimit?.let { capped.take(it) } ?: capped
    }
}
