/*
 * Lays out an optional app icon beside a primary install button in a single row, sized larger on
 * tablets. Taps on the row and the button's own onClick both go to the same callback. The button
 * label comes from the install string resource.
 */
package io.tormera.sdk

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
fun InstallButton(
    modifier: Modifier,
    image: ImageBitmap?,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Tablets get a 70 dp tall row with 20 dp spacing; other devices get 55 dp and 10 dp.
    val isTablet = isTablet()

    // The row is Top-aligned, but both children override that with their own vertical centring.
    Row(
        modifier = modifier
            .height(if (isTablet) 70.dp else 55.dp)
            .wrapContentWidth()
            .clickable { onClick() },
        horizontalArrangement = Arrangement.spacedBy(if (isTablet) 20.dp else 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Without a bitmap, only the button is shown and no empty slot is left for the icon.
        image?.let {
            Image(
                bitmap = image,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .clip(RoundedCornerShape(6.dp)),
            )
        }

        MediumTypedButton(
            modifier = Modifier
                .fillMaxHeight()
                .align(Alignment.CenterVertically),
            onClick = onClick,
            text = LocalContext.current.resources.getString(R.string.install),
            type = PositionType.PRIMARY,
        )
    }
}
