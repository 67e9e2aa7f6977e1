/*
 * Helpers over a file-system provider: two checks of its reported file type, and a parent-chain
 * walk that gives a path's names from the root down.
 */
package ai.grazie.code.files.model

import ai.koog.rag.base.files.FileSystemProvider

suspend fun <Path> FileSystemProvider.Select<Path>.isDirectory(path: Path): Boolean =
    type(path) == FileSystemProvider.FileType.Directory

suspend fun <Path> FileSystemProvider.Select<Path>.isFile(path: Path): Boolean =
    type(path) == FileSystemProvider.FileType.File

/**
 * The names of the path's components, from the root down.
 */
suspend fun <Path> Path.components(fs: FileSystemProvider.ReadOnly<Path>): List<String> {
    val names = ArrayDeque<String>()
    var current: Path? = this
    while (current != null) {
        // Calling addFirst while climbing keeps the names in root-first order, and the root's own
        // name is kept too.
        names.addFirst(fs.name(current))
        current = fs.parent(current)
    }
    return names
}
