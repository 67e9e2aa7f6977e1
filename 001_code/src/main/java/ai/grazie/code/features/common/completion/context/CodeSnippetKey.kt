package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder

/**
 * Extracted code, which is contained by [CodeSnippetRangeKey] [TextRange]
 */
object CodeSnippetKey : DataHolder.Key<String>()
