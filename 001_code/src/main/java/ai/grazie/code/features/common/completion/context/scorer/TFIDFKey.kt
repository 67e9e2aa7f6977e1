/*
 * Metric key for a Double score, compared by natural order.
 */
package ai.grazie.code.features.common.completion.context.scorer

import kotlin.comparisons.naturalOrder

object TFIDFKey : MetricKey<Double>(naturalOrder())
