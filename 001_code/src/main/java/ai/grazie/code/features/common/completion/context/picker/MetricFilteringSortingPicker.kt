package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.scorer.contextDescendingComparator
import ai.grazie.code.features.common.completion.context.scorer.MetricKey

class MetricFilteringSortingPicker<Path, T : Any>(
    val metricKey: MetricKey<T>,
    val threshold: T? = null,
    val preSortLimit: Int? = null,
    val postSortLimit: Int? = null,
) : ContextPicker<Path> by FilteringSortingPicker(
    filter = { context ->
        val value = context[metricKey]
        value != null && (threshold == null || metricKey.comparator.compare(value, threshold) >= 0)
    },
    comparator = metricKey.contextDescendingComparator(threshold),
    preSortLimit = preSortLimit,
    postSortLimit = postSortLimit,
)
