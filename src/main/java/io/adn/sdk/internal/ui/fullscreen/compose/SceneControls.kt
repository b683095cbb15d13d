/*
 * Draws the controls that every fullscreen scene shares over its media and turns taps into view
 * model calls. mediaClick adds tap and accessibility click handling that report main-media
 * click-throughs. SceneControls starts the scene and runs the close countdown only while the
 * screen is resumed. It shows the remaining seconds or the close button, then the store button and
 * the bubble overlay. The bubble is drawn at the tap position.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.publisher.AdnClickElement

/** A tap on the scene's media: a click-through at the tapped spot, when [clickable]. */
internal fun Modifier.mediaClick(sceneViewModel: FullscreenSceneViewModel, clickable: Boolean): Modifier =
    if (!clickable) {
        // When not clickable, the modifier is returned unchanged, so the media gets no tap
        // handling and no click semantics.
        this
    } else {
        // Keying on the view model restarts the detector when a different scene is passed. The tap
        // offset, in the media's pixels, becomes the click position.
        pointerInput(sceneViewModel) {
            detectTapGestures { sceneViewModel.onClickThrough(AdnClickElement.MainMedia, ClickPosition(it.x, it.y), true) }
        }.semantics {
            // Accessibility services get their own click action, which reports no position because
            // there is no touch point.
            onClick(label = "Open ad") { sceneViewModel.onClickThrough(AdnClickElement.MainMedia, null, true); true }
        }
    }

/**
 * What every scene shows over its media: the close button once the close countdown is over (a number until then),
 * the promoted app's store button, and the bubble overlay after a media tap. The countdown runs while the screen is
 * resumed.
 */
@Composable
internal fun SceneControls(sceneViewModel: FullscreenSceneViewModel, state: FullscreenAdSceneUiState<*>) {
    val countdown = sceneViewModel.closeCountdown
    val remaining by countdown.remainingMillis.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the view model, the effect calls onShow once per scene. repeatOnLifecycle cancels
    // the countdown when the screen leaves RESUMED and restarts it on return, until the effect
    // leaves composition.
    LaunchedEffect(sceneViewModel) {
        sceneViewModel.onShow()
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { countdown.run() }
    }
    Box(Modifier.fillMaxSize()) {
        if (state.adControlsVisible) {
            val closeModifier = Modifier.align(Alignment.TopEnd).padding(12.dp).size(40.dp)
            if (remaining > 0) {
                Box(closeModifier.background(Color(0x99000000)), Alignment.Center) {
                    // Rounds the remaining milliseconds up to whole seconds, so 1500 shows 2 and 1
                    // shows 1. The close button replaces the number only at 0 or below.
                    Text(((remaining + 999) / 1000).toString(), color = Color.White)
                }
            } else {
                CloseButton(sceneViewModel, state, closeModifier)
            }
            state.promotedApp?.let { app ->
                Row(
                    Modifier.align(Alignment.BottomCenter).padding(24.dp).background(Color(0xFF1E88E5))
                        .clickable { sceneViewModel.onClickThrough(AdnClickElement.GoToStore, null, true) }.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon file is decoded once per path. A missing path or a failed decode
                    // leaves only the app name.
                    val icon = remember(app.filePath) { app.filePath?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
                    icon?.let { Image(it, null, Modifier.size(32.dp).padding(end = 8.dp)) }
                    Text(app.name, color = Color.White)
                }
            }
        }
        (state.bubbleState as? BubbleOverlayState.Visible)?.let { Bubble(sceneViewModel, it.position) }
    }
}

/**
 * Draws the close icon at full size, with a smaller tappable box centred inside it. The box is
 * scaled by the effective close config's clickableRatio; at 0.5, only the middle half of each side
 * responds.
 */
@Composable
private fun CloseButton(sceneViewModel: FullscreenSceneViewModel, state: FullscreenAdSceneUiState<*>, modifier: Modifier) {
    val description = stringResource(state.closeContentDescRes)
    Box(modifier, Alignment.Center) {
        Image(painterResource(state.closeIconRes), null, Modifier.fillMaxSize())
        // Until the ad is clicked, only the configured share of the button takes a tap.
        Box(
            Modifier.fillMaxSize(state.effectiveCloseConfig.clickableRatio)
                .semantics { contentDescription = description }
                .clickable {
                    // A scene that is not the last reports the skip before the close. The last
                    // scene is only closed.
                    if (!sceneViewModel.scene.isLastScene) sceneViewModel.onSceneSkipped()
                    sceneViewModel.onClose(autoClose = false)
                }
        )
    }
}

/**
 * Shows the bubble card at the tap position, converted from pixels to dp, over a full-screen
 * layer. A tap on Install reports a main-media click-through. A tap anywhere else, including the
 * card's text, tracks BubbleClosed and hides the bubble.
 */
@Composable
private fun Bubble(sceneViewModel: FullscreenSceneViewModel, position: ClickPosition) {
    val config = sceneViewModel.scene.config.bubbleOverlayConfig
    val density = LocalDensity.current
    Box(
        Modifier.fillMaxSize().clickable {
            sceneViewModel.trackUserInteraction(UserInteractionType.BubbleClosed)
            sceneViewModel.hideBubbleOverlay()
        }
    ) {
        Column(
            Modifier.offset(with(density) { position.x.toDp() }, with(density) { position.y.toDp() })
                .background(Color(config.color)).padding(12.dp)
        ) {
            Text(config.text, color = Color(config.textColor))
            Text(
                "Install",
                Modifier.padding(top = 8.dp).background(Color(config.ctaColor))
                    .clickable { sceneViewModel.onClickThrough(AdnClickElement.MainMedia, null, true) }.padding(8.dp),
                color = Color(config.ctaTextColor),
            )
        }
    }
}
