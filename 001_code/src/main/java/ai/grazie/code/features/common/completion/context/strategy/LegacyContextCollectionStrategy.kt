package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Interface for strategies to compute the context for a given completion request.
 */
interface LegacyContextCollectionStrategy<Path> {
  /**
   * Implementations emit into the receiver FlowCollector instead of returning a list, so the
   * caller's collector consumes each context.
   */
  val name: String
  val description: String

  /**
   * Stream the computed context for a given completion request.
   *
   * @param path The path of the file to complete.
   * @param offset The offset in the file to complete.
   */
  suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(path: Path, offset: Int)
}
