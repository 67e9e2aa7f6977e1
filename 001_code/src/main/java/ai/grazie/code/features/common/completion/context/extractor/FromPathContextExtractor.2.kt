package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <Path> FromPathContextExtractor<Path>.contexts(path: ContextPath<Path>): Flow<CollectedContext<Path>> = flow {
    emitContextsFromPath(path)
}
