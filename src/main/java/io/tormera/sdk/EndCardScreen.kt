/*
 * Draws a full-screen end card that centres an optional image and a bold text in a column. When
 * the content is visible, an inline Get button sits below the text; otherwise a progress button is
 * pinned to the bottom. A close button sits at the top-right corner, and confetti is drawn last.
 * Sizes and spacing switch between tablet, phone-landscape and phone-portrait values. The close
 * button keeps its own padding state, which the fullscreen manager updates and which is reset on
 * each rotation.
 */
package io.tormera.sdk

import android.graphics.Rect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object EndCardScreen {
    @Composable
    fun EndCard(
        fullscreenUIManager: FullscreenUiManager,
        content: ImageLabel,
        isEnabled: Boolean,
        isLocked: Boolean,
        isHidden: Boolean,
        onClose: () -> Unit,
        onClick: () -> Unit
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background),
        ) {
            // Read once and reused for every padding, spacing and size choice below.
            val tablet = isTablet()
            val isLandscape = isLandscape()

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (tablet) 40.dp else 30.dp),
                verticalArrangement = Arrangement.spacedBy(
                  if (tablet) 60.dp else if (isLandscape) 20.dp else 40.dp,
                    Alignment.CenterVertically
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                when {
                    // A null image is simply left out, while the text and button still show.
                    content.image != null -> {
                        Image(
                            bitmap = content.image,
                            contentDescription = null,
                            modifier = Modifier
                                .size(if (tablet) 180.dp else 110.dp)
                                .clip(RoundedCornerShape(6.dp))
                        )
                    }
                }

                Text(
                    text = content.text,
                    color = MaterialTheme.colors.onSecondary,
                    fontSize = scaledSp((if (tablet) 45 else 26).sp),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = responsiveTextSize(),
                    lineHeight = scaledSp((if (tablet) 50 else 32).sp),
                    textAlign = TextAlign.Center
                )

                // content.visible picks one of two buttons: this inline Get button, or the bottom
                // progress button further down, never both; both use the same onClick.
                if (content.visible) {
                    MediumTypedButton(
                        modifier = Modifier,
                        onClick = onClick,
                        text = stringResource(R.string.get),
                        type = PositionType.PRIMARY
                    )
                }

            }

            // Keyed on onClose, so CloseButton gets the same lambda across recompositions until a
            // new onClose arrives.
            val handleClose = remember(onClose) { { onClose() } }

            // Placed after the Column so it draws above it, and as a BoxScope extension so it can
            // align itself to this Box's top-right.
            CloseButton(fullscreenUIManager, isHidden, isLocked, handleClose)

            if (!content.visible) {
                // Vertical padding is 20dp only on phones in landscape, and 30dp on tablets or in
                // portrait.
                val landscapeCorrection = if (isLandscape && !tablet) 20.dp else 30.dp

                AnimatedProgressButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 30.dp, vertical = landscapeCorrection)
                        .then(
                            if (tablet) Modifier.width(390.dp)
                            else if (isLandscape) Modifier.width(340.dp)
                            else Modifier.fillMaxWidth()
                        ),
                    onClick = onClick,
                    text = stringResource(R.string.claim_reward_online),
                    type = PositionType.PRIMARY,
                    count = content.badgeCount,
                    compact = false
                )
            }

            // Drawn last, so it sits on top; it is shifted 100dp down in landscape and 50dp up in
            // portrait.
            ConfettiAnimation(modifier = Modifier.offset(y = (if (isLandscape) 100 else -50).dp))
        }
    }

    @Composable
    fun BoxScope.CloseButton(
        fullscreenUIManager: FullscreenUiManager,
        isHidden: Boolean,
        isLocked: Boolean,
        onClick: () -> Unit
    ) {
        val tablet = isTablet()

        val configuration = LocalConfiguration.current
        // The remembered orientation survives recomposition, and it is compared before being
        // overwritten, so a rotation is noticed in the composition where it first appears.
        val lastOrientation = remember { mutableStateOf(configuration.orientation) }
        val orientationChanged = lastOrientation.value != configuration.orientation
        lastOrientation.value = configuration.orientation

        // Same value on all four sides: 40 on tablets, 20 otherwise.
        val defaultPadding = (if (tablet) 40 else 20).let { p ->
            Rect(p, p, p, p)
        }
        // The remembered value keeps whatever fullscreenPadding writes back, because
        // defaultPadding only seeds it on first composition.
        val padding = remember { mutableStateOf(defaultPadding) }

        // Start again from the default padding after a rotation
        if (orientationChanged) {
            // Without this reset, padding tuned for the old orientation would carry over after
            // rotating.
            padding.value = defaultPadding
        }

        val topModifier = Modifier
            .align(Alignment.TopEnd)
            .alpha(if (isHidden) 0f else 1f)
            .padding(padding.value)
            .fullscreenPadding(padding.value, fullscreenUIManager) { padding.value = it }

        AnimatedIconButton(
            modifier = topModifier,
            iconRes = R.drawable.close,
            durationMs = 5000,
            delayMs = 400,
            running = !isLocked,
            onClick = onClick
        )
    }
}
