/*
 * Gson-mapped ad settings: a required cpi value and an optional nested config whose fields map
 * snake_case JSON keys.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AdConfigDTO(@SerializedName("cpi") val cpi: Double, @SerializedName("config") val config: ConfigDTO?) {
    /**
     * Each field is nullable and defaults to null, so a key absent from the JSON stays null.
     */
    data class ConfigDTO(
        @SerializedName("skip_enabled")
        var skipEnabled: Boolean? = null,
        @SerializedName("skip_countdown")
        var skipCountdown: Int? = null,
        @SerializedName("skip_delay")
        var skipDelay: Int? = null,
        @SerializedName("prompt_playback")
        var promptPlayback: Boolean? = null,
        @SerializedName("prompt_dismiss")
        var promptDismiss: Boolean? = null,
        @SerializedName("audio_muted")
        var audioMuted: Boolean? = null
    )
}
