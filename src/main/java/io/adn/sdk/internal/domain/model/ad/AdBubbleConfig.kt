package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate

/**
 * Bubble configuration with colors and behavior.
 */
data class AdBubbleConfig(
    val color: Int = 0xFF4285F4.toInt(),
    val textColor: Int = android.graphics.Color.WHITE,
    val ctaColor: Int = android.graphics.Color.WHITE,
    val ctaTextColor: Int = 0xFF4285F4.toInt(),
    val enabled: Boolean = false,
    val template: BubbleTemplate = LayoutConfigDefaults.BUBBLE_OVERLAY_TEMPLATE,
    val animation: BubbleAnimation = LayoutConfigDefaults.BUBBLE_OVERLAY_ANIMATION,
    val text: String = "Ready to level up?"
)
