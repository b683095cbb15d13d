/*
 * Immutable ad settings: a cpi value, a muted-audio flag, and nullable skip and prompt groups.
 */
package io.tormera.sdk

data class AdvertisingConfig(
    val cpi: Double,
    val skip: Skip?,
    val prompt: Prompt?,
    val audioMuted: Boolean
) {
    data class Skip(val countdown: Int, val delay: Int) {
        companion object
    }

    data class Prompt(val playback: Boolean, val dismiss: Boolean) {
        companion object
    }

    companion object
}
