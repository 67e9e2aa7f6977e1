/*
 * Captures an origin and offset as a suspending function that asks any given PathCollector for its
 * paths there.
 */
package ai.grazie.code.features.common.completion.context.path

internal class AggregatedPathCollectorEmitPathsClosure(
  private val origin: Any,
  private val offset: Int,
) : suspend (PathCollector<Any>) -> Any? {
  override suspend fun invoke(collector: PathCollector<Any>): Any? = collector.paths(origin, offset)
}
