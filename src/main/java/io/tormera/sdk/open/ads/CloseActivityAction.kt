/*
 * Sets isFinishPending first, so onDestroy does not count this close as a force close.
 */
package io.tormera.sdk.open.ads

class CloseActivityAction(private val activity: AdActivity) : Function0<Unit> {

    override fun invoke() {
        activity.viewModel.isFinishPending = true
        activity.finish()
    }
}
