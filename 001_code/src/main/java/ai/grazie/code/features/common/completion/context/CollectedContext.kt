/*
 * Describes one gathered piece of completion context: its path, text content, origin string and
 * context type.
 */
package ai.grazie.code.features.common.completion.context

import ai.grazie.DataHolder

data class CollectedContext<Path>(
  val path: Path,
  val content: String,
  val origin: String,
  val type: ContextType
) : DataHolder() {
  override fun toString(): String = "CollectedContext(path=$path, content='$content', origin='$origin', type=$type)"
}
