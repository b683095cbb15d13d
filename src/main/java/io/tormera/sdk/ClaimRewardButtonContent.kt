/*
 * Wraps the claim-reward button's contents in a ConstraintLayout inside a Row and passes every
 * parameter on unchanged to ClaimRewardButtonLayout.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.constraintlayout.compose.ConstraintLayout

@Composable
fun RowScope.ClaimRewardButtonContent(
    fillMaxWidth: Boolean,
    iconResource: Int?,
    enabled: Boolean,
    buttonAlpha: State<Float>,
    contentAlpha: State<Float>,
    autoAnimate: Boolean,
    showLoading: Boolean,
    gradientStrength: Float,
    gradientStartColor: Color,
    buttonLabel: String,
    textColor: Color,
    maxLines: Int
) {
    // Only the outer layout's width depends on fillMaxWidth here; the same flag is also forwarded
    // to ClaimRewardButtonLayout.
    val modifier = when {
        fillMaxWidth -> Modifier.fillMaxWidth()
        else -> Modifier
    }
    ConstraintLayout(modifier = modifier) {
        // buttonAlpha and contentAlpha are forwarded as State objects rather than values, so this
        // function never reads them itself and leaves that to ClaimRewardButtonLayout.
        ClaimRewardButtonLayout(
            fillMaxWidth,
            iconResource,
            enabled,
            buttonAlpha,
            contentAlpha,
            autoAnimate,
            showLoading,
            gradientStrength,
            gradientStartColor,
            buttonLabel,
            textColor,
            maxLines
        )
    }
}
