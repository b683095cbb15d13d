/*
 * Wraps Compose AnimatedVisibility in two helpers that use one tween duration for both enter and
 * exit: a fade driven by a plain Boolean, and a vertical slide driven by a MutableTransitionState.
 */
package io.tormera.sdk

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Fades content in and out over durationMillis in each direction, so the default of 200 gives a
 * 200 ms fade-in and a 200 ms fade-out.
 */
@Composable
fun fadeAnimatedVisibility(
    visible: Boolean,
    durationMillis: Int = 200,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(durationMillis = durationMillis)),
        exit = fadeOut(animationSpec = tween(durationMillis = durationMillis))
    ) {
        content()
    }
}

/**
 * Takes a MutableTransitionState instead of a Boolean, so the caller holds the target state and
 * can check whether the transition has finished.
 */
@Composable
fun slideAnimatedVisibility(
    visible: MutableTransitionState<Boolean>,
    durationMillis: Int = 400,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    AnimatedVisibility(
        visibleState = visible,
        modifier = modifier,
        enter = slideInVertically(animationSpec = tween(durationMillis = durationMillis), initialOffsetY = SlideInOffset),
        exit = slideOutVertically(animationSpec = tween(durationMillis = durationMillis), targetOffsetY = SlideOutOffset)
    ) {
        content()
    }
}
