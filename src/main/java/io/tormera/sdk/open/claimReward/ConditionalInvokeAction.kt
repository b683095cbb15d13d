package io.tormera.sdk.open.claimReward

class ConditionalInvokeAction(
    private val activity: ClaimRewardActivity,
    private val onAction: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Runs the action only while the view model allows claiming.
        if (activity.viewModel.isClaimEnabled) {
            onAction()
        }
    }
}
