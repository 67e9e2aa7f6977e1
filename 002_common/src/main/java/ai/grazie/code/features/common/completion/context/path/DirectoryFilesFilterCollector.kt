/*
 * Passes to the downstream collector only the values that the select reports as files.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.isFile
import ai.koog.rag.base.files.FileSystemProvider

import kotlinx.coroutines.flow.FlowCollector

class DirectoryFilesFilterCollector<T>(
  private val downstream: FlowCollector<T>,
  private val select: FileSystemProvider.Select<T>,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    // Other values are dropped silently, with no error or signal.
    if (select.isFile(value)) downstream.emit(value)
  }
}
