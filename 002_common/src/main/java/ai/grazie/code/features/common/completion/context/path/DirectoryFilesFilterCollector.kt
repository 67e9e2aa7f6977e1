package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.isFile

import kotlinx.coroutines.flow.FlowCollector

class DirectoryFilesFilterCollector<T>(
  private val downstream: FlowCollector<T>,
  private val select: FileSystemProvider.Select,
) : FlowCollector<T> {

  override suspend fun emit(value: T) {
    if (select.isFile(value)) downstream.emit(value)
  }
}
