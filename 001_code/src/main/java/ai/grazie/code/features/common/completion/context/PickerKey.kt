/*
 * Key under which a ContextPicker of any type parameter is stored.
 */
package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.picker.ContextPicker

object PickerKey : DataHolder.Key<ContextPicker<*>>()
