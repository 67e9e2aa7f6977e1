package ai.grazie.code.files.model

import ai.koog.rag.base.files.DocumentProvider

/**
 * The text of the document at [path], or `null` when there is none.
 */
suspend fun <Path, Document> DocumentProvider<Path, Document>.charsByPath(path: Path): CharSequence? =
    document(path)?.let { text(it) }

/**
 * Null when there is no document at the path. Otherwise the text as a String.
 */
suspend fun <Path, Document> DocumentProvider<Path, Document>.textByPath(path: Path): String? =
    charsByPath(path)?.toString()
