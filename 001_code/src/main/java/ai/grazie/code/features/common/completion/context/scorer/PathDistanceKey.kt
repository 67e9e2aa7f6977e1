/*
 * Metric key for Int path distances, compared in reversed natural order.
 */
package ai.grazie.code.features.common.completion.context.scorer

import kotlin.comparisons.naturalOrder

object PathDistanceKey : MetricKey<Int>(naturalOrder<Int>().reversed())
