/*
 * A suspending predicate that accepts a collected context only when its type equals the type given
 * at construction.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType

internal class ByContextTypePickerClosure(private val type: ContextType) : suspend (CollectedContext<*>) -> Boolean {

    override suspend fun invoke(context: CollectedContext<*>): Boolean = context.type == type
}
