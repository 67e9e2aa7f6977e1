/*
 * Runs a chain of pickers over a context list and joins their picks in picker order, tagging each
 * picked context with its picker under PickerKey.
 */
@file:JvmName("ContextPickerKt")

package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.PickerKey

suspend fun <Path> List<CollectedContext<Path>>.pick(pickers: List<ContextPicker<Path>>): List<CollectedContext<Path>> {
  // With no pickers the result is an empty list, not the input.
  if (pickers.isEmpty()) {
    return emptyList()
  }

  val theOnlyPicker = pickers.singleOrNull()
  if (theOnlyPicker != null) {
    val picked = theOnlyPicker.pick(this)
    picked.forEach {
      it.put(PickerKey, theOnlyPicker)
    }
    return picked
  }

  val sourceContexts = this.toMutableList()
  val resultContexts = mutableListOf<CollectedContext<Path>>()

  var lastPickedContexts: List<CollectedContext<Path>> = listOf()

  for (picker in pickers) {
    // Contexts taken by the previous picker are not offered to the next one
    if (lastPickedContexts.isNotEmpty()) {
      // sourceContexts is reused across iterations, so removals add up: if picker A takes c1 and B
      // then takes c2, picker C is offered neither.
      sourceContexts.removeAll(lastPickedContexts.toSet())
    }

    val picked = picker.pick(sourceContexts)
    picked.forEach {
      it.put(PickerKey, picker)
    }
    resultContexts += picked
    lastPickedContexts = picked
  }

  return resultContexts
}
