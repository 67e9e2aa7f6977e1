/*
 * Suspending contract: isApplicable checks a path and offset, and execute returns the completion
 * text.
 */
package ai.grazie.code.features.common.completion

interface AiRawCompletionFeature<in Path> : AiCodeFeature {
    suspend fun isApplicable(path: Path, offset: Int): Boolean
    suspend fun execute(path: Path, offset: Int): String
}
