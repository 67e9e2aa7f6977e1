package ai.grazie.code.features.common.completion.context.path

internal class AggregatedPathCollectorEmitPathsClosure2(
  private val origin: Any,
  private val offset: Int,
) : suspend (PathCollector) -> Any? {
  override suspend fun invoke(collector: PathCollector): Any? = paths(collector, origin, offset)
}
