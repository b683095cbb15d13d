/*
 * Checks connectivity and unclaimed rewards, then opens ClaimRewardActivity for the user to claim
 * them. claimRewards throws ClaimRewardError when there is no Wi-Fi or Ethernet connection or when
 * every reward is already claimed. Otherwise it stores a ClaimRewardActivityCommunication under a
 * fresh UUID in the shared ClaimRewardCommunicationRegistry map and passes that id to the activity
 * in the intent. The activity is started from a new coroutine on mainDispatcher, and claimRewards
 * returns without waiting for it.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.view.Window
import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SheetController(
    private val networkMonitor: NetworkMonitor,
    private val repository: StorageSession,
    private val rewardsManager: RewardsManager,
    private val appSheet: AdPresenter,
    private val configProvider: ConfigProvider,
    private val imageLoader: ImageFetcher,
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    /**
     * The network monitor is registered at construction, before claimRewards reads its state.
     */
    init {
        networkMonitor.register()
    }

    suspend fun claimRewards(
        activity: Activity,
        listener: ClaimRewardsListener,
        onClosed: () -> Unit
    ) {
        logger.d()
        // Only Wi-Fi or Ethernet counts as connected; any other state fails with NO_CONNECTION
        // before rewards are fetched.
        if (!networkMonitor.state.wifiOrEthernetConnected) {
            logger.d()
            throw ClaimRewardError(ClaimRewardError.Type.NO_CONNECTION)
        }

        val rewards = rewardsManager.getRewards()
        val unclaimedRewards = rewards.filter { !it.claimed }

        if (unclaimedRewards.isEmpty()) {
            logger.d()
            throw ClaimRewardError(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS)
        }

        // The communication object gets its own mutable copy of the unclaimed rewards plus a
        // random UUID string as its id.
        val communication = ClaimRewardActivityCommunication(
            networkMonitor,
            configProvider,
            appSheet,
            repository,
            rewardsManager,
            unclaimedRewards.toMutableList(),
            listener,
            imageLoader,
            onClosed,
            UUID.randomUUID().toString()
        )

        ClaimRewardCommunicationRegistry.logger.d { "addCommunication - id = ${communication.id}" }
        val communications = ClaimRewardCommunicationRegistry.communications
        if (communications.containsKey(communication.id)) {
            throw IllegalStateException("Claim reward screen already showing")
        }
        // The entry is stored before the coroutine launches, so the id sent in the intent already
        // has an entry in the map when the activity starts.
        communications[communication.id] = communication

        logger.d()

        // The coroutine runs in a new scope, not the caller's, so cancelling the caller does not
        // stop the analytics call, the listener callback or the activity launch.
        CoroutineScope(mainDispatcher).launch {
            val analytics = repository.analytics
            analytics.track(AnalyticEventMeta.ClaimRewardEvents.claimSuccess, networkState = NetworkState.OFFLINE)
            listener.onRewardScreenShown()

            logger.d()
            
            val intent = Intent(activity, ClaimRewardActivity::class.java)
            intent.putExtra(
                "CLAIM_REWARD_ID_INTENT_KEY",
                communication.id
            )

            // The cutout mode is read only on API 30 (R) and above; on older versions the extra
            // holds null.
            val displayCutoutMode: Int? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Walk the context chain up to the hosting activity's window
                    var context: Context = activity
                    var window: Window? = null
                    // The loop stops at the first Activity found or when it reaches a context that
                    // is not a ContextWrapper, and in the second case window stays null.
                    while (true) {
                        if (context is Activity) {
                            window = context.window
                            break
                        }
                        if (context !is ContextWrapper) {
                            break
                        }
                        context = context.baseContext
                    }
                    window?.attributes?.layoutInDisplayCutoutMode
                } else {
                    null
                }

            intent.putExtra("pAOKCM", displayCutoutMode)

            with(OrientationActivity) { intent.putOrientationExtra(activity) }

            activity.startActivity(intent)
        }
    }
}
