/*
 * Shares the one no-op collector for any Path; since it never emits, the unchecked cast is never
 * exercised.
 */
@file:JvmName("EmptyContextCollectorKt")

package ai.grazie.code.features.common.completion.context.collector

@Suppress("UNCHECKED_CAST")
fun <Path> emptyContextCollector(): ContextCollector<Path> = EmptyContextCollector as ContextCollector<Path>
