package com.pubmatic.sdk.appopenad

import android.content.Context
import android.os.Trace
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBAdFormat
import com.pubmatic.sdk.common.POBDataType.POBAdState
import com.pubmatic.sdk.common.POBDataType.POBVideoAdEventType
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.POBInstanceProvider
import com.pubmatic.sdk.common.base.POBAdDescriptor
import com.pubmatic.sdk.common.base.POBBaseBidder
import com.pubmatic.sdk.common.base.POBBidderListener
import com.pubmatic.sdk.common.base.POBBidding
import com.pubmatic.sdk.common.cache.POBCacheManager
import com.pubmatic.sdk.common.log.POBLog
import com.pubmatic.sdk.common.models.POBAdResponse
import com.pubmatic.sdk.common.ui.POBFullScreenRendererListener
import com.pubmatic.sdk.common.ui.POBInterstitialRendering
import com.pubmatic.sdk.common.utility.POBTimeoutHandler
import com.pubmatic.sdk.common.utility.POBUtils
import com.pubmatic.sdk.openwrap.core.POBAdsHelper
import com.pubmatic.sdk.openwrap.core.POBBanner
import com.pubmatic.sdk.openwrap.core.POBBaseAd
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.core.POBBiddingManager
import com.pubmatic.sdk.openwrap.core.POBExtBidHandler
import com.pubmatic.sdk.openwrap.core.POBImpression
import com.pubmatic.sdk.openwrap.core.POBOWPartnerHelper
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.openwrap.core.POBVideo
import com.pubmatic.sdk.openwrap.core.signal.POBBiddingHost
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * The POBAppOpenAd class represents an app open ad.
 */
class POBAppOpenAd : POBBaseAd {

    /**
     * The context used to create app open ad.
     */
    private val context: Context

    /**
     * The cache manager instance for the POBAppOpenAd instance.
     */
    private val cacheManager: POBCacheManager

    /**
     * The ad state of the app open ad.
     */
    private val adState = AtomicReference(POBAdState.DEFAULT)

    /**
     * POBBaseBidder instance reference used for requesting bid.
     */
    private var bidder: POBBaseBidder<POBBid>? = null

    /**
     * The boolean flag indicating whether SDK initialization has completed or not.
     */
    private var sdkInitialized = false

    /**
     * The POBRequest object reference used to send a request to the ad-server.
     */
    private var request: POBRequest? = null

    /**
     * The POBAppOpenAdListener instance reference used for listening ad events.
     */
    private var listener: POBAppOpenAdListener? = null

    /**
     * The interface that will be notified of video play ad events.
     */
    private var videoListener: POBVideoListener? = null

    /**
     * Variable used for additional data that can be kept at per-instance.
     */
    private val extraInfo = ConcurrentHashMap<String, Any>()

    /**
     * POBTimeoutHandler instance to handle deferred load request.
     */
    private var timeoutHandler: POBTimeoutHandler? = null

    /**
     * The host responsible for the bidding process.
     */
    private var biddingHost = POBBiddingHost.UNKNOWN

    /**
     * The current device orientation used to render an app open ad.
     */
    private var orientation = 0

    /**
     * The reference to POBAppOpenAdRenderer used for POBAppOpenAd ad display.
     */
    private var rendering: POBInterstitialRendering? = null

    /**
     * The reference to the internal interstitial renderer listener.
     */
    private val rendererListener = RendererCallback()

    /**
     * Stores the ad response holding the winning bid.
     */
    private var adResponse: POBAdResponse<POBBid>? = null

    /**
     * Class constructor to create an app open ad.
     *
     * @param context Context object.
     */
    constructor(context: Context) {
        this.context = context
        cacheManager = POBInstanceProvider.getCacheManager(context)
    }

    /**
     * Class constructor to create an app open ad.
     *
     * @param context Application context object.
     * @param publisherId Publisher ID provided by PubMatic.
     * @param profileId OpenWrap profile ID
     * @param adUnitId Publisher ad unit ID
     */
    constructor(context: Context, publisherId: String, profileId: Int, adUnitId: String) : this(context) {
        initSdkAndRequest(publisherId, profileId, adUnitId)
    }

    /**
     * This function initializes and returns an instance of POBBiddingManager.
     * POBBiddingManager will be created only if pbBidder is null
     * otherwise, existing instance will be updated and returned.
     *
     * @return POBBaseBidder instance.
     */
    private fun createBidder(request: POBRequest): POBBaseBidder<POBBid> {
        // An existing bidding manager is reused across loads (a bid-response handler is not). Its
        // listener is attached only when it is first created.
        var pbBidder = bidder?.takeIf { it is POBBiddingManager }
        if (pbBidder == null) {
            pbBidder = POBBiddingManager(
                POBOWPartnerHelper.createPOBManager(
                    context.applicationContext,
                    request
                )
            )
            pbBidder.setBidderListener(BidderCallback())
        }
        val profileConfig = cacheManager.getProfileConfig(request.profileId.toString())
        // The country filter is re-applied on every call, using the profile config currently in
        // the cache. With no cached config, the filter step is skipped.
        if (profileConfig != null) {
            POBOWPartnerHelper.applyCountryFilterConfig(pbBidder, profileConfig)
        }
        return pbBidder
    }

    /**
     * Retrieves the winning bid from the current [adResponse].
     *
     * @return The winning bid if available, null otherwise.
     */
    private fun getWinningBid(): POBBid? {
        // When adResponse is null, the result comes from getWinningBid(null).
        return POBBiddingManager.getWinningBid(adResponse)
    }

    /**
     * This function creates a POBExtBidHandler for the given bid response.
     *
     * @return POBBaseBidder instance.
     */
    private fun createBidHandler(bidResponse: String): POBBaseBidder<POBBid> {
        val pbBidder = POBExtBidHandler(bidResponse)
        pbBidder.setBidderListener(BidderCallback())
        return pbBidder
    }

    override fun addExtraInfo(key: String, value: Any) {
        // A duplicate key overwrites the earlier value.
        extraInfo[key] = value
    }

    override fun destroy() {
        // The deferred timer is cancelled so that a pending retry cannot start a bid after
        // destruction.
        bidder?.destroy()
        bidder = null
        cancelTimeout()
        // Listeners are cleared before the renderer is destroyed, so callbacks raised during
        // teardown reach no listener.
        listener = null
        videoListener = null
        // The state returns to DEFAULT, so the instance would accept a new load call.
        adState.set(POBAdState.DEFAULT)
        destroyRendering()
    }

    override fun getAdRequest(): POBRequest? {
        // A missing request is only warned about here. Null is still returned.
        request ?: POBLog.warn(
            TAG,
            "Please check if you have provided valid details while constructing an Ad object"
        )
        return request
    }

    override fun getImpression(): POBImpression? {
        return POBAdsHelper.getImpression(request)
    }

    /**
     * Checks whether an app open ad is loaded and ready to be shown.
     *
     * @return true if an app open ad is loaded and ready, false otherwise.
     */
    fun isReady(): Boolean {
        return adState.get() == POBAdState.READY
    }

    /**
     * Requests an app open ad with the properties provided in the ad request.
     */
    override fun loadAd() {
        // loadAd() must run on the main thread, which this assertion checks.
        POBUtils.assertMainThread(TAG + ".loadAd()")

        when {
            request == null -> {
                // No request exists when the constructor arguments were missing or failed
                // validation.
                notifyLoadFailed(POBError(1001, "Missing ad request parameters. Please check input parameters."))
                POBLog.error(TAG, "Missing ad request parameters. Please check input parameters.")
            }

            // Only SHOWING blocks a load. SHOWN falls through, so a new ad can be loaded after the
            // previous one was closed.
            adState.get() == POBAdState.SHOWING ->
                POBLog.debug(TAG, "Can't make new request while Ad is showing")

            adState.get() == POBAdState.LOADING || adState.get() == POBAdState.LOAD_DEFERRED ->
                POBLog.debug(TAG, "Can't make new request. Ad is loading.")

            adState.get() == POBAdState.READY -> {
                POBLog.error(
                    TAG,
                    "Can't make new request. Please show already loaded ad before requesting a new one."
                )
                // A ready ad is re-announced through onAdReceived instead of being replaced.
                notifyReceived()
            }

            sdkInitialized -> requestNewBid()
            else -> {
                // Defer the request until SDK initialization completes.
                adState.set(POBAdState.LOAD_DEFERRED)
                scheduleDeferredLoad()
            }
        }
    }

    /**
     * Loads an app open ad using the provided programmatic bid response.
     *
     * @param bidResponse The programmatic bid response used to load the ad.
     * @param biddingHost The host responsible for the bidding process.
     */
    fun loadAd(bidResponse: String, biddingHost: POBBiddingHost) {
        POBUtils.assertMainThread(TAG + ".loadAd(String, POBBiddingHost)")
        // The host is stored before the checks run, because onBidsFetched uses it to adapt the
        // response.
        this.biddingHost = biddingHost

        when {
            // An empty response fails at once and leaves the state untouched.
            bidResponse.isEmpty() -> {
                notifyLoadFailed(POBError(1007, "Invalid Bid Response."))
                POBLog.error(TAG, "Invalid Bid Response.")
            }

            adState.get() == POBAdState.SHOWING ->
                POBLog.debug(TAG, "Can't make new request while Ad is showing")

            // LOAD_DEFERRED is not checked here. It falls through and switches to LOADING, so a
            // pending deferred retry or init callback then finds the state changed and does
            // nothing.
            adState.get() == POBAdState.LOADING ->
                POBLog.debug(TAG, "Can't make new request. Ad is loading.")

            adState.get() == POBAdState.READY -> {
                POBLog.error(
                    TAG,
                    "Can't make new request. Please show already loaded ad before requesting a new one."
                )
                notifyReceived()
            }

            else -> {
                adState.set(POBAdState.LOADING)
                // Each bid response gets a new handler, which replaces the current bidder
                // reference.
                bidder = createBidHandler(bidResponse).apply {
                    requestBid()
                }
                cacheManager.fetchSdkConfigsUsingCache(context.applicationContext)
            }
        }
    }

    /**
     * Returns a new POBImpression object configured for an app open ad.
     *
     * @param adUnitId   publisher ad unit id i.e. imp.tagid
     * @return POBImpression object representing imp object
     */

    private fun createImpression(adUnitId: String): POBImpression {
        return POBImpression(getImpressionId(), adUnitId).apply {
            expiry = 14400
            isInterstitial = true
            setAppOpenAd(true)
            adPosition = POBRequest.AdPosition.FULL_SCREEN
            setCtaOverlayEnabled(true)
        }
    }

    /**
     * Performs initialization of the [OpenWrapSDK], validates the provided ad
     * request parameters, and creates a new [POBRequest] instance for future use.
     *
     * @param publisherId The Publisher ID provided by PubMatic.
     * @param profileId The OpenWrap profile ID associated with this ad.
     * @param adUnitId The Publisher's ad unit ID for the app open ad.
     */
    private fun initSdkAndRequest(
        publisherId: String,
        profileId: Int,
        adUnitId: String,
    ) {
        // When validation fails, request stays null. loadAd() then reports error 1001 through the
        // listener. Here the error is only logged, because no listener can be set yet during
        // construction.
        if (POBAdsHelper.validate(context, publisherId, adUnitId)) {
            // Initialize SDK info
            OpenWrapSDK.initialize(
                context.applicationContext,
                OpenWrapSDKConfig.Builder(
                    publisherId,
                    arrayListOf(profileId)
                ).build(),
                object : OpenWrapSDKInitializer.Listener {
                    override fun onSuccess() {
                        // Indicate SDK init complete
                        sdkInitialized = true
                        POBLog.verbose(
                            TAG,
                            "OpenWrap SDK initialization successful"
                        )
                        // A load is started here only when loadAd() was deferred. Later loadAd()
                        // calls see sdkInitialized and bid directly.
                        if (adState.get() == POBAdState.LOAD_DEFERRED) {
                            // Initialize for the first time completed, cancel timer and retry
                            cancelTimeout()
                            requestNewBid()
                        }
                    }

                    override fun onFailure(error: POBError) {
                        // Failure also sets sdkInitialized. Later loadAd() calls then bid at once
                        // instead of deferring again.
                        sdkInitialized = true
                        POBLog.error(
                            TAG,
                            "OpenWrap SDK initialization failed with error : $error"
                        )
                        // A deferred load is reported as a load failure, and handleError resets
                        // the state to DEFAULT.
                        if (adState.get() == POBAdState.LOAD_DEFERRED) {
                            // Initialize for the first time failed, dispatch err to listener
                            handleError(error, true)
                        }
                    }
                })
            // The request is built right after initialize() is called, whatever the outcome of
            // initialization.
            request = POBRequest.createInstance(
                publisherId,
                profileId,
                POBAdFormat.APP_OPEN_AD,
                createImpression(adUnitId)
            )
        } else {
            POBLog.error(TAG, POBError(1001, "Missing ad request parameters. Please check input parameters.").toString())
        }
    }

    /**
     * Sets a listener for receiving app open ad events.
     */
    fun setListener(listener: POBAppOpenAdListener?) {
        this.listener = listener
    }

    /**
     * Set video listener to receive app open video events.
     */
    fun setVideoListener(videoListener: POBVideoListener?) {
        this.videoListener = videoListener
    }

    /**
     * Displays a loaded app open ad.
     */
    fun showAd() {
        POBUtils.assertMainThread(TAG + ".showAd()")

        when {
            // Expiry is checked before readiness. An expired ad loses its renderer and fires
            // onAdExpired, and only then is show failure 1011 reported.
            POBAdsHelper.isBidExpired(getWinningBid()) -> {
                handleExpiry()
                notifyShowFailed(POBError(1011, "Ad has expired."))
            }

            // Both READY and a renderer are required. The state moves to SHOWING before show(), so
            // loadAd() calls during display are rejected.
            isReady() && rendering != null -> {
                adState.set(POBAdState.SHOWING)
                rendering?.show(orientation)
            }

            // SHOWN is set when the ad is closed.
            adState.get() == POBAdState.SHOWN || adState.get() == POBAdState.SHOWING ->
                notifyShowFailed(
                    POBError(2001, "Ad is already shown.")
                )

            else ->  notifyShowFailed(
                POBError(2002, "Can't show ad. Ad is not ready.")
            )
        }
    }

    /**
     * Internal class implementing the POBBidderListener interface to listen
     * to bidding events.
     */
    private inner class BidderCallback : POBBidderListener<POBBid> {
        override fun onBidsFetched(bidder: POBBidding<POBBid>, response: POBAdResponse<POBBid>) {
            adResponse =
                POBAdsHelper.updateResponseUsingAdFormatType(response, POBAdFormat.APP_OPEN_AD, biddingHost)
            // The bid is marked as won before logging, so logBidWinningStatus reports it as a win.
            adResponse?.winningBid?.let { winningBid ->
                winningBid.setHasWon(true)
                POBLog.debug(
                    TAG,
                    "onBidsFetched : ImpressionId=%s, BidPrice=%s",
                    winningBid.impressionId,
                    winningBid.price
                )
                winningBid.rawBid?.let { rawBid ->
                    POBInstanceProvider.getCacheManager(context.applicationContext)
                        .saveReceivedBid(rawBid)
                }
                // A status of 0 is handled as no ad. Any other status is rendered.
                if (winningBid.status != 0) {
                    POBLog.debug(TAG, "PartnerBidWin")
                    POBUtils.logBidWinningStatus(
                        winningBid.hasWon(),
                        winningBid.partnerName
                    )
                    // Both listeners are attached before renderAd(), so render callbacks reach
                    // this instance.
                    rendering = createRenderer(
                        context,
                        winningBid
                    ).apply {
                        setAdRendererListener(rendererListener)
                        // Only COMPLETE is forwarded to the video listener. Other events are just
                        // logged.
                        setVideoAdEventListener { onVideoEvent(this@POBAppOpenAd, it) }
                    }
                    winningBid.rawBid?.let { rawBid ->
                        POBInstanceProvider.getCacheManager(context).saveRenderedBid(rawBid)
                    }
                    rendering?.renderAd(winningBid)
                } else {
                    val nbrCode = adResponse?.nbrCode
                    // For example, nbrCode 2 gives "No ads available, reason(NBR):  2".
                    val errString = if (nbrCode != null) {
                        "No ads available, reason(NBR):  ".plus(nbrCode)
                    } else "No ads available"

                    handleError(POBError(1002, errString), true)
                }
            }
        }

        private fun onVideoEvent(ad: POBAppOpenAd, event: POBVideoAdEventType) {
            POBLog.debug(TAG, "App Open Ad video event: $event")
            when (event) {
                POBVideoAdEventType.COMPLETE -> ad.videoListener?.onVideoPlaybackCompleted(ad)
                else -> {}
            }
        }

        override fun onBidsFailed(bidder: POBBidding<POBBid>, error: POBError) {
            POBLog.debug(TAG, "onBidsFailed : errorMessage= %s", error)
            /* Send onAdFailedToLoad if no winning bid found */
            handleError(error, true)
        }

    }

    /**
     * Listener that will be notified of app open ad events.
     */
    open class POBAppOpenAdListener {
        /**
         * It will be triggered when the App Open Ad is
         * loaded successfully and ready to be displayed.
         *
         * @param ad App open ad instance.
         */
        open fun onAdReceived(ad: POBAppOpenAd) {
        }

        /**
         * It will be triggered when the app open ad is failed to load.
         *
         * @param ad App open ad instance.
         * @param error [POBError] object representing the error occurred while trying to load the ad.
         */
        open fun onAdFailedToLoad(ad: POBAppOpenAd, error: POBError) {
        }

        /**
         * It will be triggered when the app open ad is failed to show.
         *
         * @param ad App open ad instance.
         * @param error [POBError] object representing error occurred while trying to show the ad.
         */
        open fun onAdFailedToShow(ad: POBAppOpenAd, error: POBError) {
        }

        /**
         * It will be invoked when impression will be tracked for the ad.
         *
         * @param ad App open ad instance.
         */
        open fun onAdImpression(ad: POBAppOpenAd) {
        }

        /**
         * Called when the app open ad is opened.
         *
         * @param ad App open ad instance.
         */
        open fun onAdOpened(ad: POBAppOpenAd) {
        }

        /**
         * Called when the app open ad is clicked.
         *
         * @param ad App open ad instance.
         */
        open fun onAdClicked(ad: POBAppOpenAd) {
        }

        /**
         * Called when the app open ad is closed.
         *
         * @param ad App open ad instance.
         */
        open fun onAdClosed(ad: POBAppOpenAd) {
        }

        /**
         * It will be triggered when the app open ad expires.
         *
         * @param ad App open ad instance.
         */
        open fun onAdExpired(ad: POBAppOpenAd) {
        }

        /**
         * Called when the app open ad causes the user to leave the app.
         *
         * @param ad App open ad instance.
         */
        open fun onAppLeaving(ad: POBAppOpenAd) {
        }
    }

    /**
     * This interface is used to notify listener for video events posted from app open ad.
     */
    interface POBVideoListener {
        /**
         * Called when video playback is complete.
         *
         * @param ad App open ad instance.
         */
        fun onVideoPlaybackCompleted(ad: POBAppOpenAd)
    }

    /**
     * Internal implementation for the full screen renderer listener
     */
    private inner class RendererCallback : POBFullScreenRendererListener {
        override fun onAdRender(descriptor: POBAdDescriptor) {
            // hashCode() here is the callback object's, not the ad's.
            POBLog.info(TAG, "${hashCode()}" + " : " + "******** onAdRender() ********")
            onRendered()
        }

        override fun onAdRenderingFailed(error: POBError) {
            // A render failure before display counts as a load failure, and one during or after
            // display as a show failure. Either way the state returns to DEFAULT.
            handleError(
                error,
                adState.get() != POBAdState.SHOWING && adState.get() != POBAdState.SHOWN
            )
        }

        override fun onAdUnload() {}
        override fun onAdImpression() {
           // APP_OPEN_AD is bound to adFormat and passed to both recording calls.
           POBAdFormat.APP_OPEN_AD.also { adFormat ->
                // Increment impression depth and record AdDomain
                POBAdsHelper.recordImpressionDepth(context, adFormat)
                POBAdsHelper.recordLastAdomainFromBid(
                    adFormat,
                    adResponse?.winningBid
                )
            }
            // The impression depth and ad domain are recorded before the listener is notified.
            notifyImpression()
        }

        override fun onAdClicked() {
            notifyClicked()
        }

        override fun onAdInteractionStarted() {
            notifyOpened()
        }

        override fun onAdInteractionStopped() {
            notifyClosed()
        }

        override fun onLeavingApplication() {
            notifyAppLeaving()
        }

        override fun onAdExpired() {
            handleExpiry()
        }

        override fun onRenderProcessGone() {
            // The state returns to DEFAULT so that a new loadAd() is accepted after the render
            // process dies.
            adState.set(POBAdState.DEFAULT)
            notifyShowFailed(POBError(1009, "Render process gone"))
        }
    }

    /**
     * Method used to create POBAppOpenAdRenderer object for the winning bid.
     *
     * @return POBAppOpenAdRenderer instance
     */
    private fun createRenderer(
        context: Context,
        winningBid: POBBid
    ): POBAppOpenAdRenderer {
        return POBAppOpenAdRenderer(
            context.applicationContext,
            AppOpenAdRendererCallback(context, winningBid)
        )
    }

    private fun handleExpiry() {
        // The tracker handler is detached before the renderer is destroyed. The state returns to
        // DEFAULT, so loadAd() requests a new ad.
        rendering?.setTrackerHandler(null)
        destroyRendering()
        adState.set(POBAdState.DEFAULT)
        listener?.onAdExpired(this)
    }

    private fun handleError(error: POBError, isLoadTimeError: Boolean) {
        // Every error returns the state to DEFAULT. Without this, loadAd() would keep rejecting
        // requests as still loading.
        adState.set(POBAdState.DEFAULT)
        if (isLoadTimeError) {
            notifyLoadFailed(error)
        } else {
            notifyShowFailed(error)
        }
    }

    private fun notifyOpened() {
        listener?.onAdOpened(this)
    }

    private fun notifyLoadFailed(error: POBError) {
        POBLog.error(TAG, "Failed to receive ad with error - $error")
        listener?.onAdFailedToLoad(this, error)
    }

    private fun notifyShowFailed(error: POBError) {
        POBLog.error(TAG, "Failed to show ad with error - $error")
        listener?.onAdFailedToShow(this, error)
    }

    private fun notifyImpression() {
        listener?.onAdImpression(this)
    }

    private fun notifyClicked() {
        listener?.onAdClicked(this)
    }

    private fun notifyClosed() {
        // SHOWN makes a later showAd() report error 2001 and lets loadAd() start a fresh request.
        adState.set(POBAdState.SHOWN)
        listener?.onAdClosed(this)
    }

    private fun notifyAppLeaving() {
        listener?.onAppLeaving(this)
    }

    private fun onRendered() {
        // AD_SERVER_READY is left as it is. Any other state becomes READY, and onAdReceived fires
        // in both cases.
        if (adState.get() != POBAdState.AD_SERVER_READY) {
            adState.set(POBAdState.READY)
        }
        notifyReceivedTraced()
    }

    /**
     * This function is entry point to make a new Ad bid request.
     */
    private fun requestNewBid() {
        POBLog.info(TAG, "Requesting new bid from state - %s.", adState.get())
        // The previous response is cleared so that expiry checks and impression recording cannot
        // use a stale winning bid.
        adResponse = null
        val adRequest = request
        val impression = getImpression()
        if (adRequest == null || impression == null) {
            handleError(POBError(1001, "Missing ad request parameters. Please check input parameters."), true)
        } else {
            // The same interstitial size is used for both the video and banner objects of the
            // impression.
            val size = POBUtils.getInterstitialAdSize(context.applicationContext)
            // LOADING is set before bidding, so repeated loadAd() calls are rejected until a
            // result arrives.
            adState.set(POBAdState.LOADING)
            POBAdsHelper.updateAppInstallStatusSignals(context.applicationContext, impression)
            // setting imp.video and imp.banner object
            impression.video = POBVideo(
                POBVideo.Placement.INTERSTITIAL,
                POBVideo.Plcmt.INTERSTITIAL,
                POBVideo.Linearity.LINEAR,
                size
            )
            impression.banner = POBBanner(size)
            // The orientation is captured at request time and later passed to show().
            orientation = POBUtils.getDeviceOrientation(context.applicationContext)
            // Start new bidding
            bidder = createBidder(adRequest).apply {
                requestBid()
            }
            // Fetch latest SDK configurations
            cacheManager.fetchSdkConfigs(context.applicationContext, adRequest.pubId, adRequest.profileId)
        }
    }

    private fun destroyRendering() {
        rendering?.destroy()
        rendering = null
    }

    /**
     * This function cancels the current running timer.
     */
    private fun cancelTimeout() {
        timeoutHandler?.cancel()
        timeoutHandler = null
    }

    private fun notifyReceivedTraced() {
        // Android requires Trace.endSection() to run on the same thread that began the section, so
        // the section opened here is closed here once the listener is told the ad arrived.
        Trace.beginSection("$TAG.onAdReceived")
        notifyReceived()
        Trace.endSection()
    }

    private fun notifyReceived() {
        listener?.onAdReceived(this)
    }

    /**
     * This function schedules a deferred request until the SDK has been initialized.
     * It uses a timeout handler to delay the initiation of an app open ad request.
     */
    private fun scheduleDeferredLoad() {
        POBLog.debug(TAG, "scheduleDelay until init completed.")
        // Waits at most 500 ms for SDK initialization. If onSuccess arrives first, it cancels this
        // timer and requests the bid itself. If the timer fires first, the bid is requested even
        // though initialization has not finished.
        timeoutHandler = POBTimeoutHandler {
            retryIfDeferred(
                this
            )
        }.apply {
            start(500L)
        }
    }

    companion object {
        private const val TAG = "POBAppOpenAd"

        /**
         * Retries the app open ad request if it was previously deferred
         * due to ongoing SDK initialization. This method verifies that the ad
         * state is still set to [POBAdState.LOAD_DEFERRED], and if so, reinitiates
         * the request using [requestNewBid]
         *
         * @param ad The app open ad instance whose state is being evaluated.
         */
        private fun retryIfDeferred(ad: POBAppOpenAd) {
            // The state is re-checked because initialization, a load failure or destroy() may have
            // moved it out of LOAD_DEFERRED before the timer fired.
            if (POBAdState.LOAD_DEFERRED == ad.adState.get()) {
                ad.requestNewBid()
            }
        }
    }
}
