/*
 * Rates every pair as equal, so a stable sort keeps input order.
 */
package ai.grazie.code.features.common.completion.context.scorer

import java.util.Comparator

internal object DummyComparator : Comparator<Any> {
    override fun compare(left: Any?, right: Any?): Int = 0
}
