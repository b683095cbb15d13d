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
        // onFinished runs when the sheet has opened the app's page; an error calls nothing.
        controller.appSheet.show(reward, activity, object : AppSheetListener {
            override fun onPageOpened() {
                onFinished()
            }

            override fun onOpenFailed(error: AppSheetError) {
            }
        })
    }
}
