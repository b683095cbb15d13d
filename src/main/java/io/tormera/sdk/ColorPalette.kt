/*
 * Shared Compose Color constants, each built from a hex literal, for surfaces, grays, borders,
 * amber and background.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.Color

object ColorPalette {
    val surfaceColor = Color(0xFF2C2C2E)
    val lightGrayColor = Color(0xFFF2F2F2)
    val mediumGrayColor = Color(0xFFBDBDBD)
    val borderGrayColor = Color(0xFF4F4F4F)
    val amberColor = Color(0xFFFFD179)
    val backgroundColor = Color(0xFF1C1C1E)
}
