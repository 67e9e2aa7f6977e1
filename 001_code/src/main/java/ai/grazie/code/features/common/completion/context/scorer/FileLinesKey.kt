package ai.grazie.code.features.common.completion.context.scorer
