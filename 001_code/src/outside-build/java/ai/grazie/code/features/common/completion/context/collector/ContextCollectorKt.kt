/*
 * Wraps a collector's emitContexts in a cold flow, so the collector runs again each time the
 * returned flow is collected.
 */
@file:JvmName("ContextCollectorKt")

package ai.grazie.code.features.common.completion.context.collector

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import ai.grazie.code.features.common.completion.context.CollectedContext

fun <Path> ContextCollector<Path>.contexts(path: Path, offset: Int): Flow<CollectedContext<Path>> = flow {
  emitContexts(path, offset)
}
