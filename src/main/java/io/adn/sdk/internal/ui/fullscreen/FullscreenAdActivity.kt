/*
 * Shows a fullscreen ad in its own activity, using a controller and config that launch stores in
 * companion fields before starting it. onCreate reads those fields and finishes at once if no
 * controller is set. Otherwise it applies the screen settings, watches for a user-close dismiss
 * event and renders the ad. On destroy, a user close clears the fields, an enabled restore
 * relaunches the activity, and any other case tells the controller the activity is gone.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope

import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.isClosedByUser
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdScreen
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenActivityConfig
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.utils.hideSystemUI
import io.adn.sdk.internal.ui.utils.setKeepScreenOn
import io.adn.sdk.internal.ui.utils.setOrientation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

internal class FullscreenAdActivity : ComponentActivity() {

    private var closedByUser: Boolean = false

    companion object {
        /**
         * Held in the companion so a relaunched instance finds the same controller; null means
         * there is nothing to show.
         */
        private var adController: FullscreenAdViewModel? = null
        private var adConfig: FullscreenActivityConfig? = null

        suspend fun launch(
            activity: Activity,
            controller: FullscreenAdViewModel,
            config: FullscreenActivityConfig,
        ) {
            // Set before starting the activity, because onCreate reads them and finishes
            // immediately if the controller is still null.
            adController = controller
            adConfig = config
            withContext(Dispatchers.Main) {
                activity.startActivity(Intent(activity, FullscreenAdActivity::class.java))
            }
        }
    }

    private fun clear() {
        adController = null
        adConfig = null
    }

    private fun handleAdTermination() {
        val controller = adController ?: return

        // closedByUser is only true after the observer saw a user dismiss, so any other destroy
        // goes on to the restore check.
        if (closedByUser) {
            clear()
        } else if (restartAdEnabled()) {
            restart()
        } else {
            controller.onActivityDestroyed()
        }
    }

    private fun isClosedByUserEvent(event: FullscreenAdEvent): Boolean {
        return event is FullscreenAdEvent.Dismiss && event.isClosedByUser()
    }

    private fun observeAdEvents(controller: FullscreenAdViewModel) {
        controller.adEvent.onEach { event ->
            if (isClosedByUserEvent(event)) {
                // Set before finish() so that onDestroy sees it and clears the shared fields
                // instead of restarting.
                closedByUser = true
                finish()
            }
        }.launchIn(lifecycleScope)
    }

    private fun restart() {
        // The new instance reuses the companion fields, which stay set on this path.
        startActivity(Intent(applicationContext, FullscreenAdActivity::class.java))
    }

    private fun restartAdEnabled() = adConfig?.adRestoreEnabled ?: false

    private fun setupUi() {
        setKeepScreenOn(adConfig?.keepScreenOn ?: false)
        hideSystemUI()
        adConfig?.orientation?.let { setOrientation(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val controller = adController
        if (controller == null) {
            finish()
            return
        }

        setupUi()
        observeAdEvents(controller)
        controller.onActivityCreated(this)

        setContent {
            FullscreenAdScreen(controller)
            // Back presses are consumed so the ad cannot be left with the back button.
            BackHandler(enabled = true) {}
        }
    }

    override fun onDestroy() {
        setKeepScreenOn(false)
        super.onDestroy()
        handleAdTermination()
    }
}
