/*
 * Rewarded form of the ad show behaviour: a close request pauses the ad instead of ending it. When
 * the show finishes without an error, the listener gets the reward only if playback completed, and
 * then completion. show and onFinish share one Reward created by ensureAd.
 */
package io.tormera.sdk

import android.app.Activity
import java.util.Date

class RewardedShowBehaviour(
    behaviourContext: BehaviourContext,
    logger: Logger
) : AbstractAdShow(behaviourContext, logger) {

    private val skippable = ManifestMetaSettings(configProvider).isRewardedSkippable
    private val skipDelay = ManifestMetaSettings(configProvider).rewardedSkipDelay

    private var showAd: Reward? = null

    /**
     * Creates the reward at most once, unclaimed and stamped with the current time in
     * milliseconds. Later calls keep the first one.
     */
    fun ensureAd() {
        if (showAd != null) return
        showAd = Reward(ad, false, Date().time)
    }

    override fun onCloseRequest(action: (PlaybackAction) -> Unit) {
        action(PlaybackAction.PAUSE_AD)
    }

    override fun show(activity: Activity) {
        if (!isConnected()) {
            activity.finish()
            return
        }
        closed = true
        showOnlineAppSheet(activity)
        ensureAd()
    }

    override fun onFinish(e: ShowError?) {
        if (e != null) {
            e.handleShowError()
            return
        }
        // Offline with no app sheet opened, the reward comes from the requested result rather than
        // showAd.
        if (!isConnected() && !closed) {
            requestReward {
                if (completed) listener.onUserEarnedReward(it.toTormeraReward())
                listener.onShowCompleted()
            }
            return
        }
        if (completed) {
            ensureAd()
            // ensureAd on the line above guarantees showAd is set, so the !! holds.
            listener.onUserEarnedReward(showAd!!.toTormeraReward())
        }
        listener.onShowCompleted()
    }

    override fun getSkipDelaySeconds() = skipDelay
    override fun isSkipEnabled() = skippable
}
