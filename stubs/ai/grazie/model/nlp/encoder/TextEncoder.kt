// Stand-in for JetBrains' ai.grazie.model.nlp.encoder.TextEncoder (not published here), written from its
// callers: the caller hands in an encoder that turns text into token ids.
package ai.grazie.model.nlp.encoder

interface TextEncoder {
    fun encodeAsIds(text: String, lastSep: Boolean): List<Int>
}
