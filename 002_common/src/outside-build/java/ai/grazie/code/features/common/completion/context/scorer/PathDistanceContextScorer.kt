package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.calculatePathDistance
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.components
import ai.koog.rag.base.files.FileSystemProvider

/**
 * Scores each context by the distance between the paths
 * to the context's related path and current file path.
 *
 * For instance, if there is the following path
 * `/home/user/ClickHouse/utils/zookeeper-dump-tree`
 * And current file path is
 * `/home/user/ClickHouse/src/Common/ZooKeeper/ZooKeeper.cpp`
 *
 * Then the distance between their path components is stored for the context.
 */
public class PathDistanceContextScorer<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : PerItemContextScorer<Path> {

    /**
     * Origin components are computed once per request, not for each context.
     */
    override suspend fun prepare(origin: ContextPath<Path>, offset: Int) {
        origin.put(PathComponentsKey, origin.path.components(fs))
    }

    override suspend fun score(
        context: CollectedContext<Path>,
        origin: ContextPath<Path>,
        offset: Int,
    ) {
        // Nothing is stored if prepare did not record origin components.
        val originPathComponents = origin.get(PathComponentsKey)
            ?: return

        // Context components come from the same file system provider, so both paths are split the
        // same way.
        val pathDistance = calculatePathDistance(originPathComponents, context.path.components(fs))

        context.put(PathDistanceKey, pathDistance)
    }
}
