/*
 * Composes the ad player screen from AdViewModel state: a SurfaceView bound to a media player,
 * overlay controls and a progress bar. AdPlayerSurface turns host lifecycle events into pause or
 * resume calls. AdPlayerContent shows FullscreenControls only while the countdown is active. The
 * sound and info buttons write back to the same view-model flags that gate those behaviours.
 */
package io.tormera.sdk

import android.graphics.Rect
import android.view.SurfaceView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle

@Composable
fun AdPlayerSurface(modifier: Modifier, viewModel: AdViewModel, lifecycle: Lifecycle.Event) {
    val context = LocalContext.current
    // This runs on every composition, but the AndroidView factory below runs only once, so the
    // surface callback keeps the player from the first composition.
    val mediaPlayer = viewModel.adPlayer.createPlayer(context, viewModel)
    // Holds the last lifecycle event acted on. Because it starts at ON_RESUME, an initial
    // ON_RESUME makes no resumePlayback call.
    val surfaceView = remember { mutableStateOf(Lifecycle.Event.ON_RESUME) }

    AndroidView(
        modifier = modifier,
        factory = {
            SurfaceView(context).apply {
                this.holder.addCallback(VideoSurfaceCallback(mediaPlayer, this))
            }
        },
        update = {
            if (!viewModel.isLoseRewardDialogShown.value && !viewModel.isInfoOpened.value) {
                // Only a change of event counts. While the lose-reward dialog or the info panel is
                // open, the event is not recorded. For example, a pause that arrives then is
                // applied on a later update, once both flags are false and the event is still
                // ON_PAUSE.
                if (surfaceView.value != lifecycle) {
                    surfaceView.value = lifecycle
                    // Other events, such as ON_STOP, are stored but make no playback call.
                    if (surfaceView.value == Lifecycle.Event.ON_PAUSE) {
                        viewModel.pausePlayback()
                    } else if (surfaceView.value == Lifecycle.Event.ON_RESUME) {
                        viewModel.resumePlayback()
                    }
                }
            }
        },
    )

    // Keyed on Unit, so the effect is set up once when this composable enters composition, and its
    // result is disposed when it leaves.
    DisposableEffect(Unit) {
        MediaPlayerDisposable(mediaPlayer)
    }
}

@Composable
fun FullscreenControls(viewModel: AdViewModel, fullscreenUIManager: FullscreenUiManager) {
    val isTablet = isTablet()
    val configuration = LocalConfiguration.current
    val previousOrientation = remember { mutableStateOf(configuration.orientation) }
    // Must be read before the next line overwrites the stored orientation, so it is true for
    // exactly one composition after a rotation.
    val orientationChanged = previousOrientation.value != configuration.orientation
    previousOrientation.value = configuration.orientation
    val emptyInsets = Rect(0, 0, 0, 0)
    val verticalPadding = remember { mutableStateOf(emptyInsets) }
    val horizontalPadding = remember { mutableStateOf(emptyInsets) }

    // Measured insets no longer apply after a rotation
    if (orientationChanged) {
        verticalPadding.value = emptyInsets
        horizontalPadding.value = emptyInsets
    }

    Column(
        modifier = Modifier
            .fillMaxHeight()
            .padding(
                horizontal = if (isTablet) 40.dp else 20.dp,
                vertical = if (isTablet) 50.dp else 30.dp
            ),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The close button fades in only while the ad is interactive. Its insets live in
            // verticalPadding, which is applied as padding and updated through onPadding.
            fadeAnimatedVisibility(
                visible = viewModel.isInteractive.value,
                durationMillis = 500,
                modifier = Modifier
                    .padding(verticalPadding.value)
                    .fullscreenPadding(
                        defaultPadding = verticalPadding.value,
                        fullscreenUIManager = fullscreenUIManager,
                        onPadding = { newInsets -> verticalPadding.value = newInsets }),
            ) {
                ClippedIconButton(onClick = CloseRequestAction(viewModel), iconRes = R.drawable.skip)

            }
        }

        // The sound and info buttons sit centred in this row, spaced 20dp on tablets and 5dp
        // otherwise. Their insets are kept separately in horizontalPadding.
        Row(
            modifier = Modifier
                .padding(horizontalPadding.value)
                .fullscreenPadding(
                    defaultPadding = horizontalPadding.value,
                    fullscreenUIManager = fullscreenUIManager,
                    onPadding = { newInsets -> horizontalPadding.value = newInsets }),
            horizontalArrangement = Arrangement.spacedBy(
                if (isTablet) 20.dp else 5.dp,
                Alignment.CenterHorizontally
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val soundIcon =
                if (viewModel.isMuted.value) R.drawable.sound_off else R.drawable.sound

            // Flips mute on both the state and the player. It then cancels the running playback
            // job and calls startCountdown again.
            ClippedIconButton(
                iconRes = soundIcon,
                onClick = {
                    viewModel.logger.i("soundButton clicked")
                    viewModel.isMuted.value = !viewModel.isMuted.value
                    viewModel.adPlayer.setMuted(viewModel.isMuted.value)
                    viewModel.playbackJob?.cancel()
                    viewModel.startCountdown()
                }
            )
            // Setting isInfoOpened makes AdPlayerSurface ignore lifecycle events. Clearing
            // isCountdownActive hides these controls, because AdPlayerContent shows them only
            // while that flag is true.
            ClippedIconButton(
                iconRes = R.drawable.info,
                onClick = {
                    viewModel.logger.i("infoButton clicked")
                    viewModel.pausePlayback()
                    viewModel.isInfoOpened.value = true
                    viewModel.playbackJob?.cancel()
                    viewModel.isCountdownActive.value = false
                }
            )
        }
    }
}

@Composable
fun ProgressBar(
    modifier: Modifier = Modifier,
    viewModel: AdViewModel,
) {
    // The ratio comes from invoking ProgressRatio. It is converted to the Float that
    // LinearProgressIndicator draws, where 0 is empty and 1 is full.
    val progress = derivedStateOf { ProgressRatio(viewModel)() }.value
    LinearProgressIndicator(
        progress = progress.toFloat(),
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colors.primary,
        backgroundColor = Color.Transparent,
    )
}

@Composable
fun AdPlayerContent(
    viewModel: AdViewModel,
    fullscreenUIManager: FullscreenUiManager,
) {
    fadeAnimatedVisibility(
        visible = viewModel.isCountdownActive.value,
        content = { FullscreenControls(viewModel, fullscreenUIManager) },
    )
}
