/*
 * Internal data-holder key under which a DoubleArray value is stored.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder

internal object TFIDFArrayKey : DataHolder.Key<DoubleArray>()
