/*
 * Contract for URL macro handling, with a default method that puts placeholder values into a URL.
 */
package io.tormera.sdk

import android.net.Uri
import kotlinx.coroutines.Job

interface MacroProcessor {
    fun canHandle(url: String): Boolean
    fun extractMacros(url: String): Map<String, String>
    suspend fun enqueue(events: List<AdvertisingEvent>): Job?

    fun replaceMacros(
        url: String,
        placeholders: Map<String, String>
    ): String {
        // Copies keys and values into lists that the recursion consumes, leaving the caller's map
        // untouched.
        return replaceMacroRecursive(
            url,
            placeholders.keys.toMutableList(),
            placeholders.values.toMutableList()
        )
    }

    private fun replaceMacroRecursive(
        placeholder: String,
        macros: MutableList<String>,
        values: MutableList<String>
    ): String {
        if (macros.isEmpty()) {
            return placeholder
        }

        val key = macros.removeFirst()
        val originalValue = values.removeFirst()
        val encodedMacro = Uri.encode(key)
        val encodedValue = Uri.encode(originalValue)

        val result = placeholder.replace(key, originalValue)
        // Each key is replaced both raw and in its Uri.encode form. For example, with key "{id}"
        // and value "a b", "{id}" becomes "a b" and "%7Bid%7D" becomes "a%20b".
        val encodedResult = result.replace(encodedMacro, encodedValue)

        return replaceMacroRecursive(encodedResult, macros, values)
    }
}
