/*
 * Narrows a TextRange by dropping whitespace at either end: trimStart stops at the first newline
 * or non-whitespace character, while trimEnd also strips line breaks.
 */
package ai.grazie.code.features.common

import ai.grazie.code.files.model.TextRange

internal inline fun trimStart(
    range: TextRange,
    text: String,
): TextRange {
    var start = range.start
    val end = range.endExclusive

    // Skips leading whitespace but stops at a line break
    while (start < end) {
        val c = text[start]
        when {
            c == '\n' -> break
            !c.isWhitespace() -> break
            else -> start++
        }
    }

    return TextRange(start, end)
}

internal inline fun trimEnd(
    range: TextRange,
    text: String,
): TextRange {
    val start = range.start
    var end = range.endInclusive

    // If every character is whitespace, end falls to start - 1, and the result is the empty range
    // at start.
    while (start <= end) {
        val c = text[end]
        if (!c.isWhitespace()) {
            break
        }

        end--
    }

    return TextRange(start, end + 1)
}
