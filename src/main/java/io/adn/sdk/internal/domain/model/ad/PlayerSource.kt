/*
 * Says where a player reads media from: a local file or a streaming URL.
 */
package io.adn.sdk.internal.domain.model.ad

interface PlayerSource {
    data class Local(val filePath: String) : PlayerSource
    data class Streaming(val url: String) : PlayerSource

    companion object {
        /**
         * A non-blank file path wins over the URL; if both are null or blank, the result is null.
         */
        fun build(filePath: String?, url: String?): PlayerSource? = when {
            !filePath.isNullOrBlank() -> Local(filePath)
            !url.isNullOrBlank() -> Streaming(url)
            else -> null
        }
    }
}
