/*
 * Interstitial form of the ad show behaviour. Its skip settings come from the manifest meta, and a
 * close request skips to completion. When no error occurred, the ad ends by reporting completion;
 * if the app is offline and the app sheet was never opened, a reward request comes first.
 */
package io.tormera.sdk

import android.app.Activity

class InterstitialShowBehaviour(
    behaviourContext: BehaviourContext,
    logger: Logger,
): AbstractAdShow(behaviourContext, logger) {
    /**
     * Read once at construction. Without stored meta these are true and 5 seconds.
     */
    private val skippable = ManifestMetaSettings(configProvider).isInterstitialSkippable
    private val skipOffset = ManifestMetaSettings(configProvider).interstitialSkipDelay

    override fun getSkipDelaySeconds(): Int {
        return skipOffset
    }

    override fun isSkipEnabled(): Boolean {
        return skippable
    }

    override fun onCloseRequest(action: (PlaybackAction) -> Unit) {
        action.invoke(PlaybackAction.SKIP_TO_COMPLETION)
    }

    override fun show(activity: Activity) {
        logger.v("show - isConnected = ${isConnected()}")

        // Offline, the activity is finished at once and no app sheet opens.
        if (!isConnected()) {
            activity.finish()
            return
        }

        // closed is set before the sheet opens, so a later onFinish takes the plain completion
        // branch.
        closed = true
        showOnlineAppSheet(activity)
    }

    override fun onFinish(e: ShowError?) {
        logger.v("fail - isConnected = ${isConnected()}, error = ${e?.type}")

        if (e != null) {
            e.handleShowError()
        } else if (!isConnected() && !closed) {
            requestReward {
                listener.onShowCompleted()
            }
        } else {
            listener.onShowCompleted()
        }
    }
}
