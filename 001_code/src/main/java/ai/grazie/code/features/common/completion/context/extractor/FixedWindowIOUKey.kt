/*
 * Metric key for a Double IoU score, compared in natural ascending order.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.scorer.MetricKey

object FixedWindowIOUKey: MetricKey<Double>(naturalOrder())
