/*
 * Reports to the listener a fresh ClaimRewardError that carries only the stored error's type.
 */
package io.tormera.sdk

class RewardFailureCallback(
    private val listener: ClaimRewardsListener,
    private val error: ClaimRewardError
) {

    fun report() {
        listener.onRewardScreenFailed(ClaimRewardError(error.type))
    }

}
