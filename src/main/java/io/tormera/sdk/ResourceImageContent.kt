/*
 * Draws a drawable resource stretched to fill all available space, ignoring its aspect ratio, with
 * no content description for accessibility services.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

@Composable
fun ResourceImageContent(resId: Int) {
    return Image(
        painter = painterResource(resId),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.FillBounds
    )
}
