/*
 * Renders a drawable resource as a ContentElement that fills its parent, inset by 2 dp on each
 * side.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

class PaddedResourceImageContent(
    private val resourceId: Int
) : ContentElement {
    @Composable
    override operator fun invoke() {
        // FillBounds stretches the image to the padded area without keeping its aspect ratio, and
        // no content description is given.
        Image(
            painter = painterResource(id = resourceId),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(2.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}
