package io.tormera.sdk

import android.app.Activity
import java.util.Date

class ShowBehaviour2(
    behaviourContext: BehaviourContext,
    logger: Logger
) : AbstractAdShow(behaviourContext, logger) {

    private val autoSkip = configProvider.autoSkip
    private val skipDelay = configProvider.skipDelay

    private var showAd: Reward? = null

    fun ensureAd() {
        if (showAd != null) return
        showAd = Reward(ad, false, Date().time)
    }

    override fun addListener(action: (PlaybackAction) -> Unit) {
        action(PlaybackAction.PAUSE_AD)
    }

    override fun show(activity: Activity) {
        if (!isConnected()) {
            activity.finish()
            return
        }
        isClosed = true
        presentAd(activity)
        ensureAd()
    }

    override fun fail(e: ShowError?) {
        if (e != null) {
            handleShowError(e)
            return
        }
        if (!isConnected() && !isClosed) {
            checkOnlineAppReward {
                if (isCompleted) listener.onUserEarnedReward(RewardMappers.toTormeraReward(it))
                listener.onShowCompleted()
            }
            return
        }
        if (isCompleted) {
            ensureAd()
            listener.onUserEarnedReward(RewardMappers.toTormeraReward(showAd!!))
        }
        listener.onShowCompleted()
    }

    override fun getState() = skipDelay
    override fun isReady() = autoSkip
}
