/*
 * Sets the shown flag once the claim state is Claimed. Any other state leaves the flag unchanged,
 * so nothing here resets it.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.runtime.MutableState
import io.tormera.sdk.ClaimRewardViewModel

class RewardResultObserver(
    private val rewardState: androidx.compose.runtime.State<ClaimRewardViewModel.ClaimState>,
    private val resultShown: MutableState<Boolean>,
) {
    fun observe() {
        when (rewardState.value) {
            is ClaimRewardViewModel.ClaimState.Claimed -> resultShown.value = true
            else -> {}
        }
    }
}
