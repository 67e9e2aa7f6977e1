package ai.grazie.code.files.model

import kotlinx.coroutines.flow.Flow

/**
 * The workspace (project) structure. The editor hands one in.
 */
interface WorkspaceProvider<Path> {
    /** The root of the workspace that holds [path], or `null` when [path] lies outside every workspace. */
    suspend fun findWorkspaceRoot(path: Path): Path?

    suspend fun workspaceRoots(): Flow<Path>

    /** Whether [path] is excluded from the workspace, so that no context is taken from it. */
    suspend fun isExcluded(path: Path): Boolean = false
}
