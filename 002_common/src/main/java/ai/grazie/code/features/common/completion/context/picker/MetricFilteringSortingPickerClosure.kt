package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.scorer.MetricKey

internal class MetricFilteringSortingPickerClosure(private val metricKey: MetricKey<Any>, private val threshold: Any?) : suspend (CollectedContext<*>) -> Boolean {

    // Accepts contexts that have the metric and whose metric is not below the threshold (if any)
    override suspend fun invoke(context: CollectedContext<*>): Boolean {
        // Contexts without the metric are rejected. With a null threshold any present metric
        // passes, and a metric equal to the threshold passes.
        return context[metricKey]?.let { metric -> !(threshold?.let { metricKey.comparator.compare(metric, it) < 0 } ?: false) } == true
    }
}
