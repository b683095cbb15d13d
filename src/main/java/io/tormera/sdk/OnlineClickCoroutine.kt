package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

class OnlineClickCoroutine(
    private val controller: AdController,
    private val reward: Reward,
    private val activity: Activity,
    private val onFinished: () -> Unit
) {

    suspend fun invokeSuspend(coroutineScope: CoroutineScope) {
        // onFinished runs only when the sheet reports an error; closing it calls nothing.
        controller.appSheet.show(reward, activity, object : AdErrorListener {
            override fun onAdClosed() {
            }

            // Error path is the only place this coroutine signals completion.
            override fun onAdError(error: ErrorCode2) {
                onFinished()
            }
        })
    }
}
