/*
 * Material Typography value built with three custom text styles on the default font family. Any
 * style not passed keeps the Typography constructor's default.
 */
package io.tormera.sdk

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * h1 and h2 are identical, 16sp bold on a 24sp line; body1 is 14sp normal weight on the same line
 * height.
 */
val appTypography = Typography(
    h1 = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.sp,
        lineHeight = 24.sp,
    ),
    h2 = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.sp,
        lineHeight = 24.sp,
    ),
    body1 = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.1.sp,
        lineHeight = 24.sp,
    ),
)
