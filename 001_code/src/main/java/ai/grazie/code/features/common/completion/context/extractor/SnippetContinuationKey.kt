/*
 * Declares a typed DataHolder key whose stored values are Strings.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.DataHolder

internal object SnippetContinuationKey : DataHolder.Key<String>()
