package ai.grazie.code.files.model

/**
 * Half-open range [start, endExclusive). An empty range has endInclusive = start - 1.
 */
data class TextRange(val start: Int, val endExclusive: Int) {
    val endInclusive: Int
        get() = endExclusive - 1

    fun substring(text: CharSequence): String = text.substring(start, endExclusive)
}

fun TextRange.isNotBlank(text: CharSequence): Boolean = substring(text).isNotBlank()

/**
 * The ranges of the lines of this text, the line breaks included only when [includeLineBreaks] is set.
 */
fun CharSequence.lineRanges(includeLineBreaks: Boolean = false): Sequence<TextRange> = sequence {
    // Always yields at least one range. Empty text gives (0,0), and text ending in '\n' gives an
    // empty last line. For "a\nb": (0,1),(2,3), or (0,2),(2,3) when breaks are included.
    var start = 0
    while (true) {
        val lineBreak = indexOf('\n', start)
        if (lineBreak < 0) {
            yield(TextRange(start, length))
            break
        }
        yield(TextRange(start, if (includeLineBreaks) lineBreak + 1 else lineBreak))
        start = lineBreak + 1
    }
}

data class Position(val line: Int)

/**
 * The position of this offset in [text]; lines are counted from 0.
 */
fun Int.toPosition(text: CharSequence): Position = Position(text.subSequence(0, coerceAtMost(text.length)).count { it == '\n' })

/**
 * The search starts at offset - 1, so a '\n' at offset ends the current line. On "ab\ncd" offset 4
 * gives 3, and the first line gives 0.
 */
fun CharSequence.getCurrentLineBeginning(offset: Int): Int = lastIndexOf('\n', offset - 1) + 1

/**
 * The end of the line that holds [offset]. The last line ends at the end of the text, whether the file is
 * closed or still being typed ([isFileClosed]).
 */
fun CharSequence.getCurrentLineEndExclusive(offset: Int, isFileClosed: Boolean): Int =
    indexOf('\n', offset).takeIf { it >= 0 } ?: length
