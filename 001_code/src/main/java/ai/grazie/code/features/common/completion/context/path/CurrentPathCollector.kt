/*
 * Emits exactly one context path for the origin itself, with kind "CurrentFile" and the caller's
 * offset stored under OffsetKey.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.features.common.completion.context.OffsetKey

import kotlinx.coroutines.flow.FlowCollector

class CurrentPathCollector<Path>: PathCollector<Path> {
  override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
      // The offset is attached before emitting.
      emit(ContextPath(origin, "CurrentFile").apply { put(OffsetKey, offset) })
  }
}
