/*
 * Hands out the shared pass-through picker for any Path type through an unchecked cast.
 */
@file:JvmName("AllContextPickerKt")

package ai.grazie.code.features.common.completion.context.picker

fun <Path> allContextPicker(): ContextPicker<Path> {
  @Suppress("UNCHECKED_CAST")
  return AllContextPicker as ContextPicker<Path>
}
