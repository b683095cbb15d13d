/*
 * Holds UniWebViewSafeBrowsing objects in a plain HashMap on one shared instance, so set under an
 * existing name replaces the earlier entry, removing an unknown name only logs, and a lookup for
 * an unknown name returns null.
 */
package com.dralanix.uniwebview

/**
 * Process-wide registry of safe browsings keyed by name, reached only through instance.
 */
internal class SafeBrowsingManager private constructor() {
    private val safeBrowsings = hashMapOf<String, UniWebViewSafeBrowsing>()

    fun getUniWebViewSafeBrowsing(name: String): UniWebViewSafeBrowsing? = safeBrowsings[name]

    fun remove(name: String) {
        Logger.instance.debug("Removing safe browsing from manager: $name")
        safeBrowsings.remove(name)
    }

    fun set(safeBrowsing: UniWebViewSafeBrowsing, name: String) {
        Logger.instance.debug("Adding safe browsing to manager: $name")
        safeBrowsings[name] = safeBrowsing
    }

    companion object {
        val instance = SafeBrowsingManager()
    }
}
