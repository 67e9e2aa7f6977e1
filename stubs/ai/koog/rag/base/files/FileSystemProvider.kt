// Stand-in for JetBrains' ai.koog.rag.base.files.FileSystemProvider (not published here), written from its
// callers: the editor hands in a read-only view of its file system.
package ai.koog.rag.base.files

interface FileSystemProvider {
    enum class FileType { File, Directory }

    interface Select<Path> {
        suspend fun parent(path: Path): Path?

        /** The entries of a directory. */
        suspend fun list(directory: Path): List<Path>

        /** The last component of the path. */
        suspend fun name(path: Path): String

        /** The kind of the entry, or `null` when nothing is there. */
        suspend fun type(path: Path): FileType?
    }

    interface ReadOnly<Path> : Select<Path> {
        /** Size of the file in bytes. */
        suspend fun size(path: Path): Long
    }
}
