/*
 * Contract for choosing a subset of collected contexts; implementations may filter, reorder or
 * truncate.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext

interface ContextPicker<Path> {
  suspend fun pick(contexts: List<CollectedContext<Path>>): List<CollectedContext<Path>>
}
