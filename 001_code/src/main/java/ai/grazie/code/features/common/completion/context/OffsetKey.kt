/*
 * Key under which an integer offset is stored in a DataHolder.
 */
package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder

object OffsetKey : DataHolder.Key<Int>()
