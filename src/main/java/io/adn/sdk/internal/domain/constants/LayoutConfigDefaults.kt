package io.adn.sdk.internal.domain.constants

import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate

/** Layout values used when the bid does not set them. */
object LayoutConfigDefaults {
    val BUBBLE_OVERLAY_TEMPLATE = BubbleTemplate.Card
    val BUBBLE_OVERLAY_ANIMATION = BubbleAnimation.None
}
