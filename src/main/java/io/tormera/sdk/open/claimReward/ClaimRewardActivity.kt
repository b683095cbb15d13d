/*
 * Runs a fullscreen Compose screen for claiming rewards, driven by a RewardViewModel that is
 * initialized from a communication object resolved from the launching intent. onCreate observes
 * errors (any error finishes the activity), hides the system bars, swallows back presses, sets the
 * Compose content, registers a window-focus listener and starts auto-claim. Focus changes and
 * close requests reach the composition through two shared flows. Losing focus is mapped to a
 * paused lifecycle event, which stops the close button and resets a pending claim. refresh() emits
 * false to animate the content out and finishes 300 ms later.
 */
package io.tormera.sdk.open.claimReward

import io.tormera.sdk.AnimatedIconButton
import io.tormera.sdk.AnimatedProgressButton
import io.tormera.sdk.AppTheme
import io.tormera.sdk.ClaimRewardCommunicationRegistry
import io.tormera.sdk.ClaimRewardContent
import io.tormera.sdk.ClaimRewardError
import io.tormera.sdk.ClassNameUtils
import io.tormera.sdk.FullscreenUiManager
import io.tormera.sdk.LogTag
import io.tormera.sdk.PositionType
import io.tormera.sdk.R
import io.tormera.sdk.Refreshable
import io.tormera.sdk.RewardViewModel
import io.tormera.sdk.fadeAnimatedVisibility
import io.tormera.sdk.fullscreenPadding
import io.tormera.sdk.isLandscape
import io.tormera.sdk.isTablet
import io.tormera.sdk.padding
import io.tormera.sdk.responsiveTextSize
import io.tormera.sdk.scaledSp
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ClaimRewardActivity : ComponentActivity(), Refreshable, ViewTreeObserver.OnWindowFocusChangeListener {

    private val logger = LogTag(ClassNameUtils.simpleNameOf(ClaimRewardActivity::class.java))
    val viewModel by viewModels<RewardViewModel>()
    /**
     * A plain MutableSharedFlow has no replay, so a value emitted while the composition is not
     * collecting is dropped; collectAsState starts from true, so the window counts as focused
     * until told otherwise.
     */
    private val windowFocusFlow = MutableSharedFlow<Boolean>()
    /**
     * true keeps the content visible and false hides it; only refresh() emits here, and collection
     * starts from true so the content animates in on first show.
     */
    private val closeFlow = MutableSharedFlow<Boolean>()
    /**
     * One instance is shared by the cutout setup in onCreate and the fullscreenPadding calculation
     * of the close button.
     */
    private val insetsHelper = FullscreenUiManager()

    /**
     * Every error ends the screen; a null error logs its type as null and still finishes.
     */
    private fun onErrorReceived(error: ClaimRewardError?) {
        logger.log("onError - " + error?.type)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the lookup so that the error set in the catch branch is delivered once
        // the activity becomes active, because LiveData only dispatches to started observers.
        viewModel.error.observe(this, ::onErrorReceived)

        // If the intent cannot be resolved, the error is recorded and the rest of setup is
        // skipped: no initialize, content, focus listener or auto-claim.
        val communication = try {
            ClaimRewardCommunicationRegistry.lookup.resolve(intent)
        } catch (ignore: IllegalStateException) {
            viewModel.error.value = ClaimRewardError(ClaimRewardError.Type.FORCE_CLOSED_BY_SYSTEM)
            return
        }

        viewModel.initialize(communication)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window?.let {
            WindowInsetsControllerCompat(it, it.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        insetsHelper.applyCutoutMode(this)
        // The empty callback consumes back presses, so back never closes the screen; it closes
        // through the close button, an error or refresh().
        onBackPressedDispatcher.addCallback(this) { }

        setContent {
            ClaimRewardScreen()
        }

        // Registration happens after setContent; if the content frame is not found the call
        // returns silently and no ViewTreeObserver listener is added.
        updateWindowFocusListener(true)
        viewModel.updatedRewards(viewModel.rewards, null)
        viewModel.startAutoClaim(this, this)
    }

    @Composable
    private fun ClaimRewardScreen() {
        // Mirrors the lifecycle events of the composition's owner; it holds ON_CREATE only until
        // the observer added below receives its first event.
        val state = remember {
            mutableStateOf(Lifecycle.Event.ON_CREATE)
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        DisposableEffect(key1 = lifecycleOwner) {
            val observer = LifecycleEventObserver { _, lifecycleEvent ->
                state.value = lifecycleEvent
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
        val windowFocusState = windowFocusFlow.collectAsState(initial = true)
        val closeScreen = closeFlow.collectAsState(initial = true)
        // Starting at false while the target is set to true by the effect below makes the content
        // run its enter animation instead of appearing at once.
        val visibleState = remember {
            MutableTransitionState(false)
        }
        LaunchedEffect(key1 = closeScreen.value) {
            visibleState.targetState = closeScreen.value
        }
        // Runs at first composition as well, because the focus value starts as true, and again
        // whenever focus comes back, re-hiding bars revealed by a swipe.
        LaunchedEffect(key1 = windowFocusState.value) {
            if (windowFocusState.value) {
                window?.let {
                    WindowInsetsControllerCompat(it, it.decorView).apply {
                        hide(WindowInsetsCompat.Type.systemBars())
                        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                }
            }
        }
        // A window without focus is treated as paused
        val event = when (windowFocusState.value) {
            // Example: focus is lost while the owner is RESUMED, so event becomes ON_PAUSE, which
            // stops the close button countdown and can clear a loading claim.
            true -> state.value
            false -> Lifecycle.Event.ON_PAUSE
        }
        // Fallback content built from string resources with no claim count and no image; it stays
        // in use for every state other than Ready.
        var rewardWrapper = ClaimRewardContent(
            stringResource(R.string.claim_reward_unavailable_title),
            stringResource(R.string.claim_reward_unavailable_message),
            stringResource(R.string.ok),
            null,
            null,
        )
        val uiState = viewModel.stateFlow.collectAsState(initial = viewModel.state)
        val isClaimClicked = remember {
            mutableStateOf(false)
        }
        // Keyed on the state object, so each new Ready value clears the click flag and takes the
        // button out of loading.
        LaunchedEffect(key1 = uiState.value) {
            if (uiState.value is RewardViewModel.RewardState.Ready) {
                isClaimClicked.value = false
            }
        }
        when (val value = uiState.value) {
            is RewardViewModel.RewardState.Ready -> {
                // Example: rewardCount 3 picks the plural form for 3, formats it with 3, and
                // passes 3 to the button as its count.
                rewardWrapper = ClaimRewardContent(
                    stringResource(R.string.welcome_back_online),
                    value.currentAppName,
                    LocalContext.current.resources.getQuantityString(R.plurals.claim_rewards, value.rewardCount, value.rewardCount),
                    value.rewardCount,
                    value.image,
                )
            }
            else -> { /* keep initial */ }
        }
        AppTheme(darkTheme = false) {
            AnimatedVisibility(visibleState = visibleState) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The click flag is set before claimReward is called, so the button shows
                    // loading at once.
                    renderRewardContent(
                        appState = event,
                        content = rewardWrapper,
                        isViewClicked = isClaimClicked,
                        onClaimButtonClick = {
                            isClaimClicked.value = true
                            viewModel.claimReward(this@ClaimRewardActivity, this@ClaimRewardActivity)
                        },
                    )
                    // Placed after the content in the same Box, so it is drawn on top of it in the
                    // top-end corner.
                    renderCloseButton(appState = event)
                }
            }
        }
    }

    /**
     * Removes the focus listener added in onCreate and tells the view model the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        updateWindowFocusListener(false)
        viewModel.onScreenDestroyed(this)
    }

    override fun onResume() {
        super.onResume()
        window?.let {
            WindowInsetsControllerCompat(it, it.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    /**
     * This one override serves both the Activity focus callback and the ViewTreeObserver listener
     * interface. emit suspends, so it runs in a new Main-dispatcher scope that is not tied to the
     * activity's lifecycle.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        CoroutineScope(Dispatchers.Main).launch {
            window?.let {
                WindowInsetsControllerCompat(it, it.decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
            windowFocusFlow.emit(hasFocus)
        }
    }

    /**
     * add and remove must be called as a pair with the same activity instance; both return quietly
     * when the content frame is not found.
     */
    fun updateWindowFocusListener(add: Boolean) {
        val target = findViewById<FrameLayout>(android.R.id.content) ?: return
        val observer = target.rootView.viewTreeObserver
        if (add) {
            observer.addOnWindowFocusChangeListener(this)
        } else {
            observer.removeOnWindowFocusChangeListener(this)
        }
    }

    /**
     * Hides the content first so AnimatedVisibility plays its exit, then waits 300 ms before
     * finish().
     */
    override fun refresh() {
        CoroutineScope(Dispatchers.Main).launch {
            closeFlow.emit(false)
            delay(300L)
            finish()
        }
    }

    @Composable
    private fun BoxScope.renderCloseButton(
        appState: Lifecycle.Event,
    ) {
        // Orientation is compared with the value from the previous composition; on a change the
        // padding is reset to its base so fullscreenPadding recomputes it for the new insets.
        val configuration = LocalConfiguration.current
        val previousOrientation = remember {
            mutableStateOf(configuration.orientation)
        }
        val isOrientationChanged = previousOrientation.value != configuration.orientation
        previousOrientation.value = configuration.orientation
        // Example: a tablet uses 20 on every side, giving Rect(20, 20, 20, 20); a phone uses 10.
        val offset = if (isTablet()) 20 else 10
        val padding = Rect(offset, offset, offset, offset)
        val paddingState = remember {
            mutableStateOf(padding)
        }
        if (isOrientationChanged) {
            paddingState.value = padding
        }
        // Starts false and flips to true after the first composition, so the fade sees a change
        // from hidden to shown and runs its 500 ms animation.
        val closeButtonDelayState = remember {
            mutableStateOf(false)
        }
        LaunchedEffect(key1 = Unit) {
            closeButtonDelayState.value = true
        }
        // The button is shown only when the view model allows it and the first composition has
        // passed.
        val shouldShowTopCloseButton = viewModel.showCloseButton && closeButtonDelayState.value
        val modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(paddingState.value)
        fadeAnimatedVisibility(
            shouldShowTopCloseButton,
            500,
            modifier.fullscreenPadding(paddingState.value, insetsHelper) { paddingState.value = it },
        ) {
            // The countdown runs only while the event is neither ON_PAUSE nor ON_STOP, and a
            // window without focus counts as ON_PAUSE.
            AnimatedIconButton(
                iconRes = R.drawable.close,
                durationMs = viewModel.closeButtonDelayMillis.toInt(),
                delayMs = 400,
                running = appState !in listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP),
                onClick = { refresh() },
            )
        }
    }

    /**
     * Keeps a sticky loading flag: wasActionUsed becomes true once a click happens and stays true
     * until a pause resets it. isChangeDirectionForward holds the previous composition's paused
     * value, so actionParams is true only on the composition where a pause begins while loading.
     * Example: claim clicked, then focus lost; actionParams goes false to true, the effect clears
     * both flags, and on the next composition it turns false again and the effect clears them once
     * more.
     */
    @Composable
    private fun renderRewardContent(
        appState: Lifecycle.Event,
        content: ClaimRewardContent,
        isViewClicked: MutableState<Boolean>,
        onClaimButtonClick: () -> Unit,
    ) {
        val wasActionUsed = remember {
            mutableStateOf(false)
        }
        // An OR with the previous value, so a click flag cleared by the parent does not stop
        // loading by itself.
        val setInitialState = isViewClicked.value || wasActionUsed.value
        wasActionUsed.value = setInitialState
        val isChangeDirectionForward = remember {
            mutableStateOf(false)
        }
        val isPaused = appState in listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP)
        val actionParams = !isChangeDirectionForward.value && isPaused && wasActionUsed.value
        LaunchedEffect(key1 = actionParams) {
            isViewClicked.value = false
            wasActionUsed.value = false
        }
        // Written after actionParams is computed so the comparison above uses the previous paused
        // value.
        isChangeDirectionForward.value = isPaused
        val isTablet = isTablet()
        val isLandscape = isLandscape()
        Column(
            modifier = Modifier.padding(
                start = 30.dp,
                top = if (isTablet) 30.dp else 20.dp,
                end = 30.dp,
                bottom = if (isLandscape && !isTablet) 20.dp else 30.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(if (isTablet) 30.dp else 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = content.title,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colors.onSecondary,
                fontSize = scaledSp(if (isTablet) 32.sp else 22.sp),
                fontWeight = FontWeight.Bold,
                letterSpacing = responsiveTextSize(),
                textAlign = TextAlign.Center,
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                renderRewardImage(icon = content.icon)
            }
            Text(
                text = content.message,
                color = MaterialTheme.colors.onSecondary,
                fontSize = scaledSp(if (isTablet) 22.sp else 16.sp),
                fontWeight = FontWeight.Bold,
                letterSpacing = responsiveTextSize(),
                textAlign = TextAlign.Center,
                lineHeight = scaledSp(if (isTablet) 28.sp else 20.sp),
            )
            // A tablet gets 390 dp, a phone in landscape gets 340 dp, and any other layout fills
            // the width.
            var localModifier = Modifier.align(Alignment.CenterHorizontally)
            localModifier = when {
                isTablet -> localModifier.width(390.dp)
                isLandscape -> localModifier.width(340.dp)
                else -> localModifier.fillMaxWidth()
            }
            // onClick sets loading before the parent callback runs, so the spinner appears even
            // before the click flag is read back.
            AnimatedProgressButton(
                modifier = localModifier,
                onClick = {
                    wasActionUsed.value = true
                    onClaimButtonClick()
                },
                loading = wasActionUsed.value,
                text = content.buttonText,
                type = PositionType.PRIMARY,
                count = content.claimNumber,
            )
        }
    }

    /**
     * Image size is 180 dp on tablets, 80 dp on phones in landscape and 100 dp on phones in
     * portrait. A null icon falls back to the bundled drawable at that size. A bitmap is centred
     * in a padded box (5 dp top and 10 dp bottom in portrait, 5 dp bottom in landscape) and
     * clipped to 6 dp rounded corners.
     */
    @Composable
    private fun renderRewardImage(icon: ImageBitmap?) {
        val isTablet = isTablet()
        val isLandscape = isLandscape()
        val modifier = if (isLandscape) {
            Modifier.size(if (isTablet) 180.dp else 80.dp)
        } else {
            Modifier.size(if (isTablet) 180.dp else 100.dp)
        }
        when (icon) {

            null -> {
                Image(painter = painterResource(id = R.drawable.reward), contentDescription = "", modifier)
            }

            else -> {
                Box(
                    modifier.padding(
                        start = 0.dp,
                        top = if (isLandscape) 0.dp else 5.dp,
                        end = 0.dp,
                        bottom = if (isLandscape) 5.dp else 10.dp,
                    ),
                ) {
                    Image(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clip(RoundedCornerShape(6.dp)),
                        bitmap = icon,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}
