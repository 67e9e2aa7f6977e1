package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder

/**
 * The key of a metric that scorers put on contexts; by [comparator], a greater value is a better context.
 */
open class MetricKey<T>(val comparator: Comparator<T>) : DataHolder.Key<T>()
