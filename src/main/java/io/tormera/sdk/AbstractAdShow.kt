/*
 * Base class for showing an ad, with completion, error and reward handling shared by its
 * subclasses. onCompletion marks the show as completed and, only while the network monitor reports
 * a connection and the manifest flag allows it, opens the online app sheet. A show error of the
 * force-closed-by-application type is reported to the listener as a normal completion, and every
 * other type as a failure. requestReward records the reward on the IO dispatcher and passes it to
 * the callback on the main dispatcher.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbstractAdShow(
    protected val logger: Logger,
    protected val listener: ShowListener,
    protected val ad: ShowableAd,
    val configProvider: ConfigProvider,
    protected val appSheetManager: AdController,
    private val networkMonitor: NetworkMonitor,
    private val rewardsManager: RewardsManager,
    private val mainDispatcher: CoroutineDispatcher,
    protected val ioDispatcher: CoroutineDispatcher
) : Showable {
    /**
     * Set in onCompletion before the connectivity check, so it is true even when no app sheet is
     * shown offline.
     */
    protected var completed = false
    protected var closed = false

    /**
     * Unpacks every dependency except the logger from the behaviour context.
     */
    constructor(behaviourContext: BehaviourContext, logger: Logger) : this(
        logger,
        behaviourContext.listener,
        behaviourContext.ad,
        behaviourContext.configProvider,
        behaviourContext.appSheetManager,
        behaviourContext.networkMonitor,
        behaviourContext.rewardsManager,
        behaviourContext.mainDispatcher,
        behaviourContext.ioDispatcher
    )

    override fun onCompletion(activity: Activity) {
        logger.debug("onCompletion - isConnected = ${isConnected()}")
        completed = true
        if (isConnected()) {
            val isClaimRewardAutomaticAppSheetEnabled =
                configProvider.state?.manifest?.meta?.claimRewardAutomaticAppsheetEnabled ?: true
            if (isClaimRewardAutomaticAppSheetEnabled) {
                showOnlineAppSheet(activity)
            }
        }
    }

    protected fun isConnected(): Boolean {
        return networkMonitor.state.connected
    }

    fun showOnlineAppSheet(activity: Activity) {
        // The controller's callback is given an empty lambda, so its result is ignored.
        appSheetManager.onlineAppSheet(activity) { }
    }

    protected fun ShowError.handleShowError() {
        if (type == ShowError.Type.FORCE_CLOSED_BY_APPLICATION) {
            listener.onShowCompleted()
        } else {
            listener.onShowFailed(this)
        }
    }

    protected fun requestReward(onRewardIssued: (Reward) -> Unit) {
        logger.debug("reward earned")
        // Each call builds a new scope that nothing in this class cancels, so the reward is still
        // added after the show is closed.
        CoroutineScope(ioDispatcher).launch {
            val reward = rewardsManager.addReward(ad)
            withContext(mainDispatcher) {
                onRewardIssued(reward)
            }
        }
    }
}
