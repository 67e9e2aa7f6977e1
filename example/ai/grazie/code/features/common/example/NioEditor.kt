// Brief java.nio implementations of the interfaces an editor hands in to the library, over a folder of real
// files: the example uses them, and so do the tests.
package ai.grazie.code.features.common.example

import ai.grazie.code.activity.model.EditorActivityProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import ai.koog.rag.base.files.DocumentProvider
import ai.koog.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.readBytes

object NioFileSystem : FileSystemProvider.ReadOnly<Path> {
    override suspend fun parent(path: Path): Path? = path.parent

    /**
     * Files.list holds a directory handle until closed, and `use` closes it; sorting gives callers
     * a stable order.
     */
    override suspend fun list(directory: Path): List<Path> = Files.list(directory).use { it.sorted().toList() }

    /**
     * A root path has no file name, so the whole path stands as its name.
     */
    override suspend fun name(path: Path): String = path.fileName?.toString() ?: path.toString()

    /**
     * A path that is neither a directory nor a regular file, including one that does not exist,
     * has no type.
     */
    override suspend fun type(path: Path): FileSystemProvider.FileType? = when {
        path.isDirectory() -> FileSystemProvider.FileType.Directory
        path.isRegularFile() -> FileSystemProvider.FileType.File
        else -> null
    }

    override suspend fun size(path: Path): Long = Files.size(path)
}

/** A document is the file itself; its text is read anew each time. */
object NioDocuments : DocumentProvider<Path, Path> {
    override suspend fun document(path: Path): Path? = path.takeIf { it.isRegularFile() }

    /**
     * Bytes are always decoded as UTF-8, whatever encoding the file was written in.
     */
    override suspend fun text(document: Path): CharSequence = String(document.readBytes(), Charsets.UTF_8)
}

/** The language of a file is its extension. */
object ExtensionLanguages : LanguageProvider<Path> {
    override suspend fun language(path: Path): Language = Language(path.extension)
}

/** One workspace, the folder; what lies in a folder whose name starts with a dot is excluded. */
class FolderWorkspace(private val root: Path) : WorkspaceProvider<Path> {
    /**
     * Path.startsWith compares whole name elements, so a sibling folder whose name only begins
     * with the root's name is not inside it.
     */
    override suspend fun findWorkspaceRoot(path: Path): Path? = root.takeIf { path.startsWith(it) }

    override suspend fun workspaceRoots(): Flow<Path> = flowOf(root)

    /**
     * Only the components below the root are checked, so a dot in the root's own path does not
     * exclude everything.
     */
    override suspend fun isExcluded(path: Path): Boolean =
        !path.startsWith(root) || root.relativize(path).any { it.toString().startsWith(".") }
}

/** The recent files are the folder's files, the most recently modified first. */
class FolderActivity(private val root: Path) : EditorActivityProvider<Path> {
    /**
     * The walk runs when this is called, not when the flow is collected, and `use` closes the
     * walk's handles before sorting.
     */
    override fun recentFiles(path: Path): Flow<Path> =
        Files.walk(root).use { files -> files.filter { it.isRegularFile() }.toList() }
            .sortedByDescending { Files.getLastModifiedTime(it) }
            .asFlow()
}

/** Each word token gets an id of its own, the same each time it is seen. */
class WordIdEncoder : TextEncoder {
    /**
     * Ids are handed out in first-seen order from 0: a new token gets the map's size before it is
     * added.
     */
    private val ids = HashMap<String, Int>()

    /**
     * HashMap is not thread-safe and getOrPut reads then writes, so concurrent encoders must not
     * interleave.
     */
    @Synchronized
    override fun encodeAsIds(text: String, lastSep: Boolean): List<Int> =
        StandardWordTokenizer.tokenize(text).map { ids.getOrPut(it.token) { ids.size } }
}
