package io.adn.sdk.internal.ui.common.model

/** Where a click landed, in pixels of the clicked view. */
data class ClickPosition(val x: Float, val y: Float)
