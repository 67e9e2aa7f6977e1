/*
 * A picker that ignores its input and returns an empty list, shared as one object for every path
 * type.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext

internal object NoContextPicker : ContextPicker<Any> {
    override suspend fun pick(contexts: List<CollectedContext<Any>>): List<CollectedContext<Any>> = emptyList()
}
