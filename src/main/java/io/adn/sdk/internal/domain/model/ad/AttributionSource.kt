package io.adn.sdk.internal.domain.model.ad

/** Where the app's install came from: the store's install referrer, or null. */
data class AttributionSource(val referrer: String?)
