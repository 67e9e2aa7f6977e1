/*
 * Walks a project's directories breadth-first from the given start directories and lazily yields
 * them or their non-directory entries. The directory flow pops a queue, emits each non-excluded
 * directory once, then queues its subdirectories and its parent, so the walk spreads downward and
 * upward until a parent has no workspace root. The file flow concatenates each emitted directory's
 * files in that order, dropping excluded ones.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.yield

suspend fun <Path> traverseAllProjectFilesFrom(
    startDirs: List<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> =
    traverseAllProjectDirectoriesFrom(startDirs, fs, workspaceProvider).flatMapConcat { dir ->
        listDirectoryFiles(dir, fs)
            .filter { !workspaceProvider.isExcluded(it) }
    }

suspend fun <Path> traverseAllProjectDirectoriesFrom(
    startDirs: List<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> =
    flow<Path> {
        val emitted: MutableSet<Path> = mutableSetOf()
        val bfsQueue = ArrayDeque(startDirs)
        while (bfsQueue.isNotEmpty()) {
            // Gives other coroutines a turn and a cancellation point before each step of a
            // possibly long walk.
            yield()
            val dir = bfsQueue.removeFirst()
            // A directory can be queued twice before it is emitted, for example as a start
            // directory and as a parent, so this check keeps the output unique.
            if (dir in emitted) continue
            if (workspaceProvider.isExcluded(dir)) continue
            emit(dir) // usual preorder BFS traversal
            emitted += dir
            addNextToQueue(dir, bfsQueue, fs, emitted, workspaceProvider)
        }
    }

private suspend fun <Path> addNextToQueue(
    dir: Path,
    bfsQueue: ArrayDeque<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    emitted: MutableSet<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
) {
    fs.list(dir)
        .filter { fs.isDirectory(it) } // directories should be traversed
        .filter { it !in emitted }
        .let { bfsQueue.addAll(it) }
    val parent = fs.parent(dir) ?: return
    if (parent in emitted) return // avoid senseless traversal
    // going "upwards", so need to detect we have not gone out of the workspace
    if (workspaceProvider.findWorkspaceRoot(parent) == null) return
    bfsQueue += parent
}

/**
 * Files keep the order returned by list.
 */
suspend fun <Path> listDirectoryFiles(
    directory: Path,
    fileSystemProviderSelect: FileSystemProvider.Select<Path>,
): Flow<Path> =
    fileSystemProviderSelect.list(directory)
        .asFlow()
        .filter { !fileSystemProviderSelect.isDirectory(it) }
