/*
 * Line-level text helpers: one checks whether the line holding an offset has non-blank content,
 * the other collects distinct trimmed non-empty lines.
 */
package ai.grazie.code.features.common

import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.getCurrentLineEndExclusive
import ai.grazie.code.files.model.isNotBlank

internal inline fun containingLineIsNotBlank(
    text: String,
    offset: Int,
): Boolean = text
    .getCurrentLineBeginning(offset = offset)
    .let { start ->
        text.getCurrentLineEndExclusive(
            offset = offset,
            isFileClosed = false,
        ).let { end -> TextRange(start, end).isNotBlank(text) }
    }

/**
 * Lines that are equal after trimming become one entry, so " a" and "a " give just "a".
 */
internal inline fun CharSequence.uniqueLines(): Set<String> =
    lineSequence().map(String::trim).filter(String::isNotEmpty).toSet()
