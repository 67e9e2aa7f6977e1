package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder

/**
 * Content of the file
 */
object FileContentKey : DataHolder.Key<String>()
