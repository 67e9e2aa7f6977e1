/*
 * Memberless marker type that AI code features, such as raw completion, extend.
 */
package ai.grazie.code.features.common.completion

interface AiCodeFeature
