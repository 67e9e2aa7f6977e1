/*
 * Picks, from another file, the run of consecutive non-blank lines whose line set overlaps the
 * origin file's lines best by IoU, and emits it as a snippet context. prepare caches the origin's
 * unique lines per instance and must run before emitContextsFromPath. If the origin text can't be
 * loaded, nothing is emitted until the next prepare. Each context also carries the full other-file
 * text and the score.
 */
package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.calculateIoU
import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.uniqueLines
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.files.model.textByPath
import ai.koog.rag.base.files.DocumentProvider

import kotlinx.coroutines.flow.FlowCollector

class FixedWindowIOUSnippetExtractor<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val iouWindowSize: Int,
  ) : FromPathContextExtractor<Path> {
  private var thisFileLinesSet: Set<String>? = null

  override suspend fun prepare(origin: Path, offset: Int) {
    // Cleared first so a failed lookup doesn't leave the previous origin's lines in place.
    thisFileLinesSet = null
    val chars = documentProvider.charsByPath(origin) ?: return
    thisFileLinesSet = chars.uniqueLines()
  }

  override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
    path: ContextPath<Path>,
  ) {
    val thisFileLinesSet = thisFileLinesSet ?: return
    val otherFileContents = documentProvider.textByPath(path.path) ?: return
    // Indentation and blank lines are ignored when forming windows.
    val otherFileLines = otherFileContents.lines().map { it.trim() }.filter { it.isNotEmpty() }

    val (bestScore, bestSnippet) = findBestSnippet(thisFileLinesSet, otherFileLines, iouWindowSize)
    val ctx = CollectedContext(
      path = path.path,
      content = bestSnippet,
      origin = path.origin,
      type = contextType
    )
    ctx.put(FileContentKey, otherFileContents)
    ctx.put(CodeSnippetKey, bestSnippet)
    ctx.put(FixedWindowIOUKey, bestScore)
    emit(ctx)
  }

  companion object {
    val contextType = ContextType("fixed-window-iou-snippet", "Snippet")

    fun findBestSnippet(
        thisFileLinesSet: Set<String>,
        otherFileLines: List<String>,
        iouWindowSize: Int,
      ): Pair<Double, String> {
      var bestIoU = 0.0
      // Fallback when no window scores above zero: the first min(size, window) lines.
      var bestWindowRange = 0 to otherFileLines.size.coerceAtMost(iouWindowSize)
      var windowStart = 0

      while (true) {
        val windowEnd = (windowStart + iouWindowSize).coerceAtMost(otherFileLines.size)
        val windowLines = otherFileLines.subList(windowStart, windowEnd).toSet()
        val iou = calculateIoU(thisFileLinesSet, windowLines)
        // Strict comparison keeps the earliest window on ties.
        if (iou > bestIoU) {
          bestIoU = iou
          bestWindowRange = windowStart to windowEnd
        }

        windowStart++
        if (windowStart + iouWindowSize > otherFileLines.size) {
          break
        }
      }

      return bestIoU to otherFileLines
        .subList(bestWindowRange.first, bestWindowRange.second)
        .joinToString("\n")
        .trimIndent()
    }
  }
}
