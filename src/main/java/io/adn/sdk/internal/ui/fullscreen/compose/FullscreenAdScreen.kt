/*
 * Renders a fullscreen ad as two stacked layers inside a full-size box painted with the state's
 * background color: an animated base layer for the active scene, and an optional overlay layer
 * drawn above it. Both layers turn a scene index from the collected UI state into a scene view
 * model through sceneViewModelAt. Both then pass it to SceneContent, which picks the HTML, image
 * or video screen and forwards resume and pause lifecycle events to that scene.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.noClickable

/**
 * Displays the fullscreen advertising screen.
 *
 * Scene switching is animated with a simple fade in/out transition.
 * @param viewModel Exposes the UI state and the scene view models.
 * @param modifier Optional modifier applied to the outer content container.
 */
@Composable
internal fun FullscreenAdScreen(
    viewModel: FullscreenAdViewModel,
    modifier: Modifier = Modifier,
) {
    // The state is collected here, so any new emission of index, overlay mode or color recomposes
    // both layers.
    val state by viewModel.uiState.collectAsState()
    val activeSceneIndex = state.activeSceneIndex
    val overlayMode = state.overlayMode
    val backgroundColor = state.backgroundColor

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        ActiveSceneLayer(
            viewModel = viewModel,
            activeSceneIndex = activeSceneIndex,
            overlayMode = overlayMode,
            backgroundColor = backgroundColor
        )
        // Declared after the active layer, so it draws on top of it, and it stays sharp because
        // the blur modifier belongs only to the active layer.
        OverlaySceneLayer(
            viewModel = viewModel,
            overlaySceneIndex = state.overlaySceneIndex
        )
    }
}

@Composable
private fun OverlaySceneLayer(
    viewModel: FullscreenAdViewModel,
    overlaySceneIndex: Int?,
) {
    // A null or out-of-range index makes the overlay compose nothing.
    val overlaySceneViewModel = viewModel.sceneViewModelAt(overlaySceneIndex) ?: return
    SceneContent(
        sceneViewModel = overlaySceneViewModel,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun SceneContent(
    sceneViewModel: FullscreenSceneViewModel,
    modifier: Modifier,
) {
    // Every composed scene gets its own observer, so while an overlay is shown both it and the
    // active scene receive foreground and background calls.
    ObserveLifecycle(
        onResume = sceneViewModel::onAppForeground,
        onPause = sceneViewModel::onAppBackground
    ) {}
    Box(
        modifier = modifier.noClickable(),
        contentAlignment = Alignment.TopStart
    ) {
        when (sceneViewModel) {
            is FullscreenHtmlSceneViewModel -> FullscreenAdHtmlScreen(sceneViewModel)
            is FullscreenImageSceneViewModel -> FullscreenAdImageScreen(sceneViewModel)
            is FullscreenVideoSceneViewModel -> FullscreenAdVideoScreen(sceneViewModel)
        }
    }
}

@Composable
private fun ActiveSceneLayer(
    viewModel: FullscreenAdViewModel,
    activeSceneIndex: Int?,
    overlayMode: OverlayMode,
    backgroundColor: Color,
) {
    // Keyed on the index, so a change such as 0 to 1 cross-fades the old and new scenes over 1000
    // ms, and both are composed until the fade ends.
    AnimatedContent(
        targetState = activeSceneIndex,
        modifier = Modifier
            .fillMaxSize()
            .let {
                // A 12 dp blur covers the whole active layer only in Blurred mode, softening what
                // sits beneath the overlay; other modes leave it untouched.
                if (overlayMode == OverlayMode.Blurred) {
                    it.blur(12.dp)
                } else {
                    it
                }
            },
        transitionSpec = {
            fadeIn(tween(1000), initialAlpha = 0f) togetherWith
                fadeOut(tween(1000), targetAlpha = 0f)
        },
        label = "",
    ) { sceneIndex ->
        val sceneViewModel = viewModel.sceneViewModelAt(sceneIndex) ?: return@AnimatedContent
        // Each scene box is filled with the background color, so areas the scene leaves undrawn
        // show that color.
        SceneContent(
            sceneViewModel = sceneViewModel,
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
        )
    }
}

/**
 * Returns null for a null index or one outside sceneViewModels; for example, index 3 with three
 * scenes gives null, and callers then skip rendering.
 */
private fun FullscreenAdViewModel.sceneViewModelAt(index: Int?): FullscreenSceneViewModel? {
    val stableIndex = index ?: return null
    return sceneViewModels.getOrNull(stableIndex)
}
