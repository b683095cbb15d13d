/*
 * Hosts a full-screen ad. onCreate resolves the ad's communication bundle from the launching
 * intent, fills AdViewModel with it, picks an interstitial or rewarded behaviour and renders
 * ComposeAdScreen. The view model holds the shared state: the action classes given to the screen
 * reach it through the activity, and onDestroy reads the error and finish flags they leave to pick
 * an analytics event and the value passed to behaviour.onFinish. Window focus travels from
 * onWindowFocusChanged through windowFocusFlow into the composition, where it overrides the
 * lifecycle event.
 */
package io.tormera.sdk.open.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.tormera.sdk.AdDisplayMode
import io.tormera.sdk.AdViewModel
import io.tormera.sdk.AnalyticEventMeta
import io.tormera.sdk.AppTheme
import io.tormera.sdk.BehaviourContext
import io.tormera.sdk.ClassNameUtils
import io.tormera.sdk.CommunicationRegistry
import io.tormera.sdk.ComposeAdScreen
import io.tormera.sdk.DelayedRunner
import io.tormera.sdk.FullscreenUiManager
import io.tormera.sdk.InterstitialShowBehaviour
import io.tormera.sdk.LogTag
import io.tormera.sdk.OrientationActivity
import io.tormera.sdk.RewardedShowBehaviour
import io.tormera.sdk.ShowError
import io.tormera.sdk.ShowErrorCoroutine
import io.tormera.sdk.Showable
import io.tormera.sdk.Services
import io.tormera.sdk.SetReadyFlagAction
import io.tormera.sdk.StateForwarder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AdActivity : OrientationActivity() {
    val windowHelper = FullscreenUiManager()
    val viewModel: AdViewModel by viewModels()
    private val logger = LogTag(ClassNameUtils.simpleNameOf(AdActivity::class.java))
    /**
     * Has no replay, so a focus value emitted while nothing collects is not kept, and the
     * composition starts from its initial true.
     */
    var windowFocusFlow = MutableSharedFlow<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the intent is resolved, so the error set in the catch below also ends
        // the activity through this observer, as does any later error value.
        viewModel.showError.observe(this) {
            logger.error("onError - ${it?.type}")
            finish()
        }

        // On failure, onCreate returns before any view model field is set, and onDestroy's
        // FORCE_CLOSED_BY_SYSTEM branch does not read them.
        val communication = try {
            CommunicationRegistry.lookup.resolve(intent)
        } catch (e: IllegalStateException) {
            viewModel.showError.value = ShowError(ShowError.Type.FORCE_CLOSED_BY_SYSTEM)

            return
        }

        viewModel.communication = communication
        viewModel.adId = communication.ad.objectId
        viewModel.adPlayer = communication.ad.player
        // Defaults to true when the config state, manifest or meta is null.
        viewModel.installOnClick = communication.configProvider.state?.manifest?.meta?.isFullscreenCTAEnabled ?: true

        val behaviourContext = BehaviourContext(
            communication.appSheetManager,
            communication.listener,
            communication.networkMonitor,
            communication.rewardsManager,
            communication.configProvider,
            communication.ad,
            Dispatchers.Main,
            Dispatchers.IO
        )

        // The ad unit type picks how the ad is presented
        val behaviour: Showable = when (behaviourContext.ad.type.ordinal) {
            // Ordinal 0 selects interstitial and 1 selects rewarded. Any other type throws during
            // onCreate.
            0 -> InterstitialShowBehaviour(behaviourContext, LogTag(ClassNameUtils.simpleNameOf(InterstitialShowBehaviour::class.java)))
            1 -> RewardedShowBehaviour(behaviourContext, LogTag(ClassNameUtils.simpleNameOf(RewardedShowBehaviour::class.java)))
            else -> throw NoWhenBranchMatchedException()
        }

        viewModel.behaviour = behaviour

        // Only skippable behaviours get a delayed runner. The delay is converted from seconds to
        // milliseconds, so 5 becomes 5000, and SetReadyFlagAction is the work it is given.
        if (behaviour.isSkipEnabled()) {
            viewModel.playbackCallback = DelayedRunner(
                viewModel.behaviour.getSkipDelaySeconds() * 1000L,
                Dispatchers.Main,
                Dispatchers.IO,
                SetReadyFlagAction(viewModel)
            )
        }

        // StateForwarder wraps the view model so network changes reach it, and the returned token
        // is kept there too.
        viewModel.networkToken = viewModel.communication.networkMonitor.register(StateForwarder(viewModel))

        viewModel.updateAppInstallMeta()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Hides the system bars so that a swipe shows them only transiently; onResume and
        // onWindowFocusChanged repeat this step.
        findWindow()?.apply {
            WindowInsetsControllerCompat(this, decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }

        windowHelper.applyCutoutMode(this)
        // Back presses go to handleCloseRequest instead of finishing the activity directly.
        onBackPressedDispatcher.addCallback(this) {
            viewModel.handleCloseRequest()
        }

        setContent {
            // Holds the latest lifecycle event as Compose state. The observer is removed when the
            // composition leaves.
            val lifecycle = remember { mutableStateOf(Lifecycle.Event.ON_CREATE) }
            val lifecycleOwner = LocalLifecycleOwner.current

            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    lifecycle.value = event
                }

                lifecycleOwner.lifecycle.addObserver(observer)

                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            // Read only once, on first composition; the MutableState itself is handed to
            // ComposeAdScreen.
            val layout = remember { mutableStateOf(viewModel.getAppInstallMeta().value.viewType) }

            // A set isFullscreen flag is consumed here: it is reset, the mode switches to
            // FULLSCREEN and the install meta is recomputed. Completion is reported only when the
            // ad was not skipped.
            if (viewModel.isFullscreen.value) {
                viewModel.isFullscreen.value = false
                viewModel.displayMode = AdDisplayMode.FULLSCREEN
                viewModel.updateAppInstallMeta()

                if (!viewModel.isSkipped) {
                    viewModel.behaviour.onCompletion(this)
                }
            }

            // Without window focus the ad is treated as paused
            val isWindowFocused = windowFocusFlow.collectAsState(initial = true).value
            // For example, a focused window after ON_RESUME gives ON_RESUME, while an unfocused
            // one gives ON_PAUSE whatever the lifecycle says.
            val lifecycleEvent = if (isWindowFocused) lifecycle.value else Lifecycle.Event.ON_PAUSE

            // Shared by the tap and small-view actions, which both set it to true.
            val installed = remember { mutableStateOf(false) }

            AppTheme {
                ComposeAdScreen(
                    onClick = FullscreenToggleAction(this, installed),
                    onShowSmall = ShowSmallAction(this, installed),
                    onClose = CloseActivityAction(this),
                    lifecycleEvent = lifecycleEvent,
                    layout = layout
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // There are three outcomes: a system force close, a show error, or an end with no pending
        // finish, which is treated as an application force close.
        var showError = viewModel.showError.value

        if (showError?.type == ShowError.Type.FORCE_CLOSED_BY_SYSTEM) {
            val eventTracker = Services.getDatabaseServices(applicationContext).analytics

            // Runs in a new IO scope that is not tied to this activity, which is being destroyed.
            CoroutineScope(Dispatchers.IO).launch { ShowErrorCoroutine(eventTracker, showError)() }
        } else {
            val eventTracker = viewModel.communication.repository.analytics

            // The original error is tracked as failed, then replaced by ERROR_WHILE_SHOWING for
            // onFinish.
            if (showError != null) {
                eventTracker.trackAd(AnalyticEventMeta.ShowEvents.failed(showError), viewModel.communication.ad)

                showError = ShowError(ShowError.Type.ERROR_WHILE_SHOWING)
            }

            // With no error and no finish requested by CloseActivityAction, the config flag (true
            // by default) picks between a complete event and an aborted one.
            if (!viewModel.isFinishPending && showError == null) {
                val enabled = viewModel.communication.configProvider.state?.manifest?.meta?.giveOfflineRewardForAppForceClose ?: true

                if (enabled) {
                    eventTracker.trackAd(AnalyticEventMeta.ShowEvents.complete(ShowError.Type.FORCE_CLOSED_BY_APPLICATION.nameBeautified), viewModel.communication.ad)
                } else {
                    showError = ShowError(ShowError.Type.FORCE_CLOSED_BY_APPLICATION)

                    eventTracker.trackAd(AnalyticEventMeta.ShowEvents.aborted(showError.type), viewModel.communication.ad)
                }
            }

            // Receives null only after a clean close through the close action, or when the
            // force-close reward is enabled.
            viewModel.behaviour.onFinish(showError)

            CommunicationRegistry.communications.remove(viewModel.communication.id)
        }
    }

    override fun onResume() {
        super.onResume()

        findWindow()?.apply {
            WindowInsetsControllerCompat(this, decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // emit suspends, so it runs in a Main coroutine after the bars are hidden again.
        CoroutineScope(Dispatchers.Main).launch(
            block = {
                findWindow()?.apply {
                    WindowInsetsControllerCompat(this, decorView).apply {
                        hide(WindowInsetsCompat.Type.systemBars())
                        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                }

                windowFocusFlow.emit(hasFocus)
            }
        )
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity, and returns null if the chain ends
     * without one.
     */
    private fun Context.findWindow(): Window? = when (this) {
        is Activity -> window
        is ContextWrapper -> baseContext.findWindow()
        else -> null
    }
}
