/*
 * Reads the hosting AdActivity's view model and window helper, then switches the whole screen on
 * viewModel.isEnded. Before the end it shows the player surface, progress bar and controls; after
 * the end it shows the end card. The online flag from the app-install meta enables the install
 * button and the end card and picks the end-card text. The lose-reward dialog is drawn over either
 * branch.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import io.tormera.sdk.open.ads.AdActivity

/**
 * The ad screen: the playing video with its progress and controls; at the end the end card; the
 * lose-reward dialog when the user asks to close early, and the install button while the ad plays
 * in the small layout.
 */
@Composable
fun ComposeAdScreen(
    onClick: () -> Unit,
    onShowSmall: () -> Unit,
    onClose: () -> Unit,
    lifecycleEvent: Lifecycle.Event,
    layout: MutableState<AdDisplayMode?>,
) {
    // The cast throws ClassCastException if this is composed in any context other than an
    // AdActivity.
    val activity = LocalContext.current as AdActivity
    val viewModel = activity.viewModel
    // remember keeps the first windowHelper for as long as this call stays in the composition.
    val manager = remember { activity.windowHelper }
    val meta = viewModel.getAppInstallMeta().value

    Box(modifier = Modifier.fillMaxSize()) {
        if (!viewModel.isEnded.value) {
            AdPlayerSurface(Modifier.fillMaxSize().clickable(onClick), viewModel, lifecycleEvent)
            ProgressBar(Modifier.align(Alignment.BottomCenter), viewModel)
            AdPlayerContent(viewModel, manager)
            // The install button appears only in the SMALL layout, and its taps go to onShowSmall,
            // not onClick.
            if (layout.value == AdDisplayMode.SMALL) {
                InstallButton(
                    modifier = Modifier.align(Alignment.BottomStart).padding(20.dp),
                    image = meta.iconBitmap,
                    enabled = meta.isOnline,
                    onClick = onShowSmall,
                )
            }
        } else {
            // When offline, the label shows the welcome-back string instead of the app name, and
            // the end card is disabled.
            EndCardScreen.EndCard(
                fullscreenUIManager = manager,
                content = ImageLabel(
                    visible = meta.isOnline,
                    text = if (meta.isOnline) meta.name else stringResource(R.string.welcome_back_online),
                    image = meta.iconBitmap,
                    badgeCount = meta.unclaimedRewards,
                ),
                isEnabled = meta.isOnline,
                isLocked = false,
                isHidden = false,
                onClose = onClose,
                onClick = onClick,
            )
        }
        // Placed last in the Box, so it draws above the player or the end card. Skipping hides it
        // and closes the ad; closing it hides it and resumes playback.
        if (viewModel.isLoseRewardDialogShown.value) {
            LoseRewardDialog(
                onSkip = {
                    viewModel.isLoseRewardDialogShown.value = false
                    onClose()
                },
                onClose = {
                    viewModel.isLoseRewardDialogShown.value = false
                    viewModel.resumePlayback()
                },
            )
        }
    }
}
