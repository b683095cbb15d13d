/*
 * Marks the shared installed state true, then opens the ad in SMALL mode.
 */
package io.tormera.sdk.open.ads

import androidx.compose.runtime.MutableState
import io.tormera.sdk.AdDisplayMode

class ShowSmallAction(private val activity: AdActivity, private val state: MutableState<Boolean>) : Function0<Unit> {

    override fun invoke() {
        state.value = true

        activity.viewModel.showAd(activity, AdDisplayMode.SMALL)
    }
}
