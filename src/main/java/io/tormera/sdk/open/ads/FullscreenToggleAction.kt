package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState
import io.tormera.sdk.DisplayMode2

class FullscreenToggleAction(private val activity: AdActivity, private val state: MutableState<Boolean>) : Function0<Unit> {

    override fun invoke() {
        val viewModel = activity.viewModel
        val onInstall = SetStateTrueAction(state)

        // When taps don't install, they only toggle the controls and restart the auto-hide timer.
        if (!viewModel.installOnClick) {
            // Taps only toggle the controls unless they are locked
            if (!viewModel.controlsLocked.value) {
                viewModel.controlsVisible.value = !viewModel.controlsVisible.value
                viewModel.hideControlsJob?.cancel()
                viewModel.scheduleHideControls()
            }
        } else {
            val adState = viewModel.state().value

            // Taps count only when clickable or in fullscreen. A null displayMode here throws.
            if (adState.clickable || adState.displayMode == DisplayMode2.FULLSCREEN) {
                viewModel.handleClick(activity, adState.displayMode!!)
                onInstall()
            }
        }
    }
}
