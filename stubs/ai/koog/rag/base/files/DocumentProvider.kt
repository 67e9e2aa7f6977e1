// Stand-in for JetBrains' ai.koog.rag.base.files.DocumentProvider (not published here), written from its
// callers: the editor hands one in to give the documents of its files and their text.
package ai.koog.rag.base.files

interface DocumentProvider<Path, Document> {
    suspend fun document(path: Path): Document?

    suspend fun text(document: Document): CharSequence
}
