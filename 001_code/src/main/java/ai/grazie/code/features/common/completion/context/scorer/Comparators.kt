/*
 * Gives a comparator that rates every pair equal, and one that orders collected contexts by a
 * metric, largest first. The second treats values below an optional threshold as absent.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext

import java.util.Comparator

import kotlin.comparisons.nullsFirst

@Suppress("UNCHECKED_CAST")
fun <T : Any> dummyComparator(): Comparator<T> = DummyComparator as Comparator<T>

fun <Path, Metric : Any> MetricKey<Metric>.contextDescendingComparator(threshold: Metric? = null): Comparator<CollectedContext<Path>> {
    val metric = this
    // missing or below-threshold metrics count as null, which sorts last in descending order
    val descMetricComparator = nullsFirst(metric.comparator)

    return object : Comparator<CollectedContext<Path>> {
        override fun compare(leftContext: CollectedContext<Path>, rightContext: CollectedContext<Path>): Int {
            // A value under the threshold becomes null, so it ties with a missing one.
            val leftMetric = leftContext[metric]?.takeUnless { threshold != null && metric.comparator.compare(it, threshold) < 0 }
            val rightMetric = rightContext[metric]?.takeUnless { threshold != null && metric.comparator.compare(it, threshold) < 0 }
            // Right and left are swapped to get descending order, e.g. left 5 and right 3 gives
            // compare(3, 5) < 0, so left sorts first.
            return descMetricComparator.compare(rightMetric, leftMetric)
        }
    }
}
