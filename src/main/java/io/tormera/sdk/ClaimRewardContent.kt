/*
 * Bundles title, message and button text with an optional number and image bitmap.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap

data class ClaimRewardContent(
    val title: String,
    val message: String,
    val buttonText: String,
    val claimNumber: Int? = null,
    val icon: ImageBitmap? = null
)
