/*
 * Bundles an ad's type, identifier, advertising data and video player into one value.
 */
package io.tormera.sdk

data class ShowableAd(
    val type: AdType,
    override val objectId: String,
    val advertising: Advertising,
    val player: VideoPlayer
) : TormeraAd
