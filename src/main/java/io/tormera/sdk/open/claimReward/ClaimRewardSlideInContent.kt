/*
 * Builds the slide-in panel of the claim screen: a translucent box with rounded top corners that
 * holds the reward content and a close button. A remembered visibility flag is shared with the
 * long-press claim action, which sets it when a claim starts. The panel's tap handler runs that
 * action only while the view model reports claiming as enabled.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import io.tormera.sdk.ClaimRewardContent
import io.tormera.sdk.onTap
import kotlin.jvm.internal.Ref

class ClaimRewardSlideInContent(
    private val activity: ClaimRewardActivity,
    private val event: Lifecycle.Event,
    private val dataRef: Ref.ObjectRef<ClaimRewardContent>,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        val hapticFeedback = LocalHapticFeedback.current
        // Remembered so the flag survives recomposition; it starts false.
        val visibleState = androidx.compose.runtime.remember {
            androidx.compose.runtime.mutableStateOf(false)
        }
        val longPressAction = LongPressClaimAction(visibleState, hapticFeedback, activity)
        val modifier = Modifier
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
            .background(color = MaterialTheme.colors.background.copy(alpha = 0.75f))
            .onTap(ConditionalInvokeAction(activity, longPressAction))
        Box(modifier = modifier) {
            // The content comes from dataRef.element as it stands at composition time.
            activity.RewardContent(event, dataRef.element, visibleState, longPressAction)
            // Composed after the content, so the close button is drawn on top inside the Box.
            activity.renderCloseButton(this, event)
        }
    }
}
