package io.tormera.sdk

import java.util.Locale

/** Turns an enum constant name into readable words: NO_AD_AVAILABLE becomes "No ad available". */
object NameFormatter {
    fun format(name: String): String =
        name.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ROOT) }
}
