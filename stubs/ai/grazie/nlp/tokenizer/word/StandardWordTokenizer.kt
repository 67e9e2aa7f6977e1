// Stand-in for JetBrains' ai.grazie.nlp.tokenizer.word.StandardWordTokenizer (not published here), written
// from its callers: splits text into its words (runs of letters, digits and underscores).
package ai.grazie.nlp.tokenizer.word

object StandardWordTokenizer {
    class Token(val token: String)

    private val word = Regex("""[\p{L}\p{N}_]+""")

    fun tokenize(text: String): List<Token> = word.findAll(text).map { Token(it.value) }.toList()
}
