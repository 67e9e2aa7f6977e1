/*
 * Metric key for the line IoU score, compared in natural Double order.
 */
package ai.grazie.code.features.common.completion.context.scorer

public object FileLinesIOUKey : MetricKey<Double>(naturalOrder())
