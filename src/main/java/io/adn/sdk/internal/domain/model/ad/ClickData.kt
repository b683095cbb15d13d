/*
 * One click's data as passed to FullscreenAdTracker.trackClick; the asset fields, coordinates and
 * interaction delay are nullable, so any may be absent.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnClickElement

/** A click, as it is tracked. */
data class ClickData(
    val assetId: String?,
    val assetType: String?,
    val isAutomatic: Boolean,
    val clickElement: AdnClickElement,
    val clickCoordinates: ClickCoordinates?,
    val isExternalRedirection: Boolean,
    val interactionDelay: Long?,
)

data class ClickCoordinates(val x: Float, val y: Float)
