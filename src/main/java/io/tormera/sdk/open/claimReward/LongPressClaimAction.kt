/*
 * Starts a reward claim on long press. It sets the shared visibility flag, gives long-press haptic
 * feedback, then launches the claim request on the IO dispatcher.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LongPressClaimAction(
    private val visibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val feedback: HapticFeedback,
    private val activity: ClaimRewardActivity,
) : () -> Unit {
    override fun invoke() {
        visibleState.value = true
        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
        // A fresh scope with its own job, so invoke returns without waiting for the claim.
        CoroutineScope(Dispatchers.IO).launch {
            ClaimRewardRequest(activity).request()
        }
    }
}
