/*
 * Casts the shared empty picker to any path type; its pick never reads an element.
 */
@file:JvmName("NoContextPickerKt")

package ai.grazie.code.features.common.completion.context.picker

@Suppress("UNCHECKED_CAST")
fun <Path> noContextPicker(): ContextPicker<Path> = NoContextPicker as ContextPicker<Path>
