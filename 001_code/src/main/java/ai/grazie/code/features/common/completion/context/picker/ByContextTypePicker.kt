/*
 * Keeps only contexts whose type equals the given one by delegating to FilteringSortingPicker; a
 * set comparator orders them, and limit caps the count after sorting.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType

class ByContextTypePicker<Path>(
  val type: ContextType,
  val comparator: Comparator<CollectedContext<Path>>? = null,
  val limit: Int? = null
) : ContextPicker<Path>
  by FilteringSortingPicker(
    filter = { context ->
      context.type == type
    },
    comparator = comparator,
    postSortLimit = limit
  )
