/*
 * Closes the claim screen through the activity's view model.
 */
package io.tormera.sdk.open.claimReward

class ClaimRewardCloseAction(private val activity: ClaimRewardActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.closeView(activity)
    }
}
