/*
 * Bundles an ad with the video player tied to it, which may be absent.
 */
package io.tormera.sdk

class AdHolder(
    val ad: Advertising,
    val player: VideoPlayer?,
)
