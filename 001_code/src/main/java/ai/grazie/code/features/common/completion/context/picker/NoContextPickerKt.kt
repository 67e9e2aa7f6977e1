package ai.grazie.code.features.common.completion.context.picker

@Suppress("UNCHECKED_CAST")
fun <Path : Any> noContextPicker(): ContextPicker<Path> = NoContextPicker as ContextPicker<Path>
