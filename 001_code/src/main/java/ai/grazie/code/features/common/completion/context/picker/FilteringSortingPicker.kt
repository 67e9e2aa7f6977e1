/*
 * Picker built from optional stages run in order: filter, take preSortLimit, sort with the
 * comparator, then take postSortLimit; each null stage passes the list through.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext

class FilteringSortingPicker<Path>(
  private val filter: (suspend (CollectedContext<Path>) -> Boolean)?,
  private val comparator: Comparator<CollectedContext<Path>>?,
  private val preSortLimit: Int? = null,
  private val postSortLimit: Int? = null
) : ContextPicker<Path> {
  override suspend fun pick(contexts: List<CollectedContext<Path>>): List<CollectedContext<Path>> {
    val filtered = filter?.let { contexts.filter { filter(it) } } ?: contexts
    // Truncating before sorting keeps the first items in input order, so preSortLimit 2 on [c, a,
    // b] sorts only [c, a].
    val preSorted = preSortLimit?.let { filtered.take(it) } ?: filtered
    val sorted = comparator?.let { preSorted.sortedWith(it) } ?: preSorted
    val postSorted = postSortLimit?.let { sorted.take(it) } ?: sorted

    return postSorted
  }
}
