package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder
import ai.grazie.code.files.model.TextRange

/**
 * Range within [FileContentKey] content which contains code chunk content
 */
object CodeSnippetRangeKey : DataHolder.Key<TextRange>()
