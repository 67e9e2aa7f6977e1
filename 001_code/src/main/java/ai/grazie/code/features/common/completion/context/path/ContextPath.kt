/*
 * Pairs a path with an origin label and attached DataHolder data.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.DataHolder

public class ContextPath<Path>(
    public val path: Path,
    public val origin: String,
) : DataHolder() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        // Only path is compared, so origin and attached data are ignored, matching hashCode.
        return path == (other as ContextPath<*>).path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
