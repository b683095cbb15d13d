/*
 * Display data for a label: visibility, text, optional bitmap and badge count.
 */
package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap

class ImageLabel(
    val visible: Boolean,
    val text: String,
    val image: ImageBitmap?,
    val badgeCount: Int
)
