/*
 * Claims the reward on the IO dispatcher once the sheet opens the app's page. It then notifies the
 * listener on the main dispatcher and advances the session's reward list.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RewardClaimHandler(private val session: RewardViewModel, private val reward: Reward, private val prompt: Refreshable) : AppSheetListener {
    /** A page that no app can open claims nothing. */
    override fun onOpenFailed(errorCode: AppSheetError) {
    }

    /** The sheet has opened the app's page: the reward is claimed. */
    override fun onPageOpened() {
        CoroutineScope(session.mainDispatcher).launch {
            withContext(session.ioDispatcher) { session.communication.rewardsManager.claimReward(reward) }
            session.communication.listener.onUserClaimedReward(reward.toTormeraReward())
            // This guard keeps an empty list from throwing.
            if (session.rewards.isNotEmpty()) {
                session.rewards.removeFirst()
            }
            // While processing, the view is left alone; otherwise it is closed when no rewards
            // remain, or shown again with the remaining rewards.
            if (session.isProcessing) {
            } else if (session.rewards.isEmpty()) {
                session.closeView(prompt)
            } else {
                session.updatedRewards(session.rewards, null)
            }
        }
    }
}
