/*
 * Selects contexts through optional steps: filter, cap the count, sort, then cap again; each null
 * step is skipped.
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
        val filteredContexts = filter?.let { f -> contexts.filter { f(it) } } ?: contexts
        // The pre-sort cap keeps the first N in input order, so with limit 2 on [c, a, b] sorting
        // sees only [c, a] and b is dropped.
        val preSort = preSortLimit?.let { filteredContexts.take(it) } ?: filteredContexts
        val sortedContexts = comparator?.let { preSort.sortedWith(it) } ?: preSort
        return postSortLimit?.let { sortedContexts.take(it) } ?: sortedContexts
    }
}
