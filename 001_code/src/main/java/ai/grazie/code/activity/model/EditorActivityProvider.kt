package ai.grazie.code.activity.model

import kotlinx.coroutines.flow.Flow

/**
 * The user's activity in the editor. The editor hands one in.
 */
interface EditorActivityProvider<Path> {
    /** The recently opened files, most recent first, as seen from the file at [path]. */
    fun recentFiles(path: Path): Flow<Path>
}
