/*
 * Runs pickers in order over collected contexts and joins their selections, tagging each selected
 * context under PickerKey with the picker that chose it.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.PickerKey

suspend fun <Path> List<CollectedContext<Path>>.pick(pickers: List<ContextPicker<Path>>): List<CollectedContext<Path>> {
    // An empty picker list selects nothing, rather than returning every context.
    if (pickers.isEmpty()) return emptyList()

    pickers.singleOrNull()?.let { theOnlyPicker ->
        return theOnlyPicker.pick(this).onEach { context ->
            context.put(PickerKey, theOnlyPicker)
        }
    }

    val remaining = this.toMutableList()
    val result = mutableListOf<CollectedContext<Path>>()
    var lastResults = emptyList<CollectedContext<Path>>()

    pickers.forEach { picker ->
        if (lastResults.isNotEmpty()) {
            // Removals pile up in remaining, so a context chosen by any earlier picker is never
            // offered to a later one.
            remaining.removeAll(lastResults.toSet())
        }
        val currentSelection = picker.pick(remaining).onEach { context ->
            context.put(PickerKey, picker)
        }
        result.addAll(currentSelection)
        lastResults = currentSelection
    }
    return result
}
