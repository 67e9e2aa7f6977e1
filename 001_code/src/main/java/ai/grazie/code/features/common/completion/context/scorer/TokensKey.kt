package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder

private object TokensKey : DataHolder.Key<List<String>>()
