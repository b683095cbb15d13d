/*
 * Builds the claim-reward overlay: a full-screen transparent surface whose column pushes the
 * slide-in reward content to the bottom, with a confetti layer drawn over it while the visible
 * flag is true. Two states work side by side: the transition state drives the slide animation, and
 * the visible flag controls the confetti and is handed to HideAfterDelayTask.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import io.tormera.sdk.ClaimRewardContent
import io.tormera.sdk.ConfettiAnimation
import io.tormera.sdk.isLandscape
import io.tormera.sdk.slideAnimatedVisibility
import kotlin.jvm.internal.Ref

@Composable
private fun ClaimRewardSurface(
    visible: MutableState<Boolean>,
    transitionState: MutableTransitionState<Boolean>,
    activity: ClaimRewardActivity,
    event: Lifecycle.Event,
    resultRef: Ref.ObjectRef<ClaimRewardContent>
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent
    ) {
        // transparent container holding the content column and the confetti overlay
        Box(modifier = Modifier.background(Color.Transparent)) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // weighted empty box pushes the slide-in content to the bottom
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, true)
                        .background(Color.Transparent),
                ) {
                }
                // The slide is keyed to transitionState, not visible, so the content animates
                // separately from the confetti.
                slideAnimatedVisibility(visible = transitionState) {
                    ClaimRewardSlideInContent(activity = activity, event = event, dataRef = resultRef).invoke(this)
                }
            }
            if (visible.value) {
                // The Unit key starts this effect once each time the branch enters composition; if
                // visible goes false and then true again, the effect starts anew.
                LaunchedEffect(Unit) {
                    HideAfterDelayTask(visible).hide()
                }
                // The confetti is shifted down 150dp in landscape and 250dp otherwise.
                ConfettiAnimation(
                    modifier = Modifier.offset(y = if (isLandscape()) 150.dp else 250.dp)
                )
            }
        }
    }
}
