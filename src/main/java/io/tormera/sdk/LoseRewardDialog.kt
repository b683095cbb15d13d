/*
 * Draws a centered card, sized by device class, with a heading, a line of body text and two
 * full-width buttons. An outer padded box holds the card. The card holds a tighter text block
 * above the two buttons. onClose is wired to the continue-watching button and onSkip to the
 * close-and-lose-reward button, so the caller decides what each choice does.
 */
package io.tormera.sdk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LoseRewardDialog(
    onSkip: () -> Unit,
    onClose: () -> Unit
) {
    // This is read once so that every width and font choice below uses the same device class.
    val isTablet = isTablet()

    Box(
        modifier = Modifier
            .clickable(onClick = {})
            .padding(20.dp)
    ) {
        // The card is 390 dp wide on tablets and 330 dp otherwise, drawn on the theme surface
        // color with 10 dp rounded corners.
        Box(
            modifier = Modifier.Companion
                .align(Alignment.Center)
                .background(MaterialTheme.colors.surface, shape = RoundedCornerShape(10.dp))
                .width(if (isTablet) 390.dp else 330.dp)
        ) {
            Column(
                modifier = Modifier.Companion.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The two texts sit 5 dp apart, closer than the 15 dp gap between the outer
                // column's children, and get 10 dp of extra space below.
                Column(
                    modifier = Modifier.padding(bottom = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.lose_reward),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = scaledSp(if (isTablet) 21.sp else 18.sp),
                        fontWeight = FontWeight.Bold,
                        letterSpacing = responsiveTextSize(),
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.watch_to_end),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colors.secondaryVariant,
                        fontSize = scaledSp(if (isTablet) 18.sp else 14.sp),
                        letterSpacing = responsiveTextSize(),
                        textAlign = TextAlign.Center
                    )
                }

                // The primary button calls onClose, so this choice keeps watching rather than
                // giving up the reward.
                AnimatedProgressButton(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth(),
                    onClick = onClose,
                    text = stringResource(R.string.continue_watching),
                    type = PositionType.PRIMARY
                )

                // The secondary button calls onSkip, and the caller supplies what forfeiting the
                // reward does.
                AnimatedProgressButton(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth(),
                    onClick = onSkip,
                    text = stringResource(R.string.close_and_lose_reward),
                    type = PositionType.SECONDARY
                )
            }
        }
    }
}
