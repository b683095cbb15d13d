package io.tormera.sdk

import android.app.Activity
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdController(
    private val logger: Logger,
    private val repository: StorageSession,
    val appSheet: AdPresenter,
    private val ad: ShowableAd,
    private val mainDispatcher: CoroutineDispatcher
) {

    private var shown = false

    /** Opens the app sheet of the shown ad's app; [onFinished] runs when it has opened the app's page. */
    fun onlineAppSheet(activity: Activity, onFinished: () -> Unit) {
        logger.d("onlineAppSheet - ad = ${ad.advertising.id}, shown before = $shown")
        // The first opening of the sheet counts as the ad's click.
        if (!shown) repository.trackingEvents.trackAd(TrackingEvent.REWARD_CLICK, ad)
        shown = true
        val reward = Reward(ad, false, Date().time)
        CoroutineScope(mainDispatcher).launch {
            OnlineClickCoroutine(this@AdController, reward, activity, onFinished).invokeSuspend(this)
        }
    }
}
