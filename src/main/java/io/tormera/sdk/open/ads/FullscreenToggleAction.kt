/*
 * Handles a tap on the ad screen. When installOnClick is false the tap only toggles the countdown.
 * Otherwise it opens the ad in the current view type and sets the shared installed state.
 */
package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState
import io.tormera.sdk.AdDisplayMode

class FullscreenToggleAction(private val activity: AdActivity, private val state: MutableState<Boolean>) : Function0<Unit> {

    override fun invoke() {
        val viewModel = activity.viewModel
        val onInstall = SetStateTrueAction(state)

        if (!viewModel.installOnClick) {
            // Taps only toggle the controls unless they are locked
            if (!viewModel.isEnded.value) {
                viewModel.isCountdownActive.value = !viewModel.isCountdownActive.value
                viewModel.playbackJob?.cancel()
                viewModel.startCountdown()
            }
        } else {
            val adState = viewModel.getAppInstallMeta().value

            // Offline, only the FULLSCREEN view type opens the ad; for example, offline with SMALL
            // does nothing.
            if (adState.isOnline || adState.viewType == AdDisplayMode.FULLSCREEN) {
                viewModel.showAd(activity, adState.viewType!!)
                onInstall()
            }
        }
    }
}
