package io.tormera.sdk

import android.app.Activity

class InterstitialShowBehaviour(
    behaviourContext: BehaviourContext,
    logger: Logger,
): AbstractAdShow(behaviourContext, logger) {
    private val skippable = ManifestMetaSettings(configProvider).isSkippable
    private val skipOffset = ManifestMetaSettings(configProvider).skipOffset

    override fun getState(): Int {
        return skipOffset
    }

    override fun isReady(): Boolean {
        return skippable
    }

    override fun addListener(action: (PlaybackAction) -> Unit) {
        action.invoke(PlaybackAction.SKIP_TO_COMPLETION)
    }

    override fun show(activity: Activity) {
        logger.v("show - isConnected = ${isConnected()}")

        if (!isConnected()) {
            activity.finish()
            return
        }

        closed = true
        showOnlineAppSheet(activity)
    }

    override fun fail(e: ShowError?) {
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
