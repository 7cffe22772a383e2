/*
 * Stand-in for ML Kit language identification (com.google.mlkit:language-id), which is not on Maven
 * Central and needs its native model: every text is answered "und" (undetermined).
 */
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LanguageIdentification {

    fun getClient(): LanguageIdentifier = LanguageIdentifier()
}

class LanguageIdentifier {

    fun identifyLanguage(text: String): Task<String> = Tasks.forResult("und")

    fun close() {}
}
