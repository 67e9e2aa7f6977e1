package ai.grazie.code.features.common

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/** Writes [files] (a path relative to this folder, and its text) under this folder; returns the folder. */
fun Path.withFiles(vararg files: Pair<String, String>): Path = apply {
    // Parent folders are made first so nested names such as "sub/C.kt" can be written; an existing
    // file is overwritten.
    files.forEach { (name, text) -> resolve(name).also { it.parent.createDirectories() }.writeText(text) }
}

/**
 * "kt" matches ExtensionLanguages, which gives the extension without its dot.
 */
val kotlinOnly = LanguageSet(setOf(Language("kt")))
