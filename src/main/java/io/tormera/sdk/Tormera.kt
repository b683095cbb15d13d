/*
 * Builds the SDK's object graph by hand and exposes the host-facing calls. initialize wires the
 * HTTP client, file, image and asset loaders, four trackers, the reward and manifest services and
 * four background synchronizers. It keeps the synchronizer group and AdManager in fields, then
 * refreshes the manifest on IO and reports to the listener on the main thread. show and
 * claimRewards need those fields and the database services looked up by the kept context; until
 * initialize has set them they fail with NOT_INITIALIZED. Both do their work on the main thread
 * and write failures to analytics on IO. getRewards returns empty lists before initialization.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwner
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The SDK's entry point. A host app calls [initialize] once, with its API key; the SDK then keeps
 * its ads, rewards and events in step with the ad server in the background.
 */
object Tormera {
    /**
     * Where the manifest is fetched from; null keeps the address built into [ManifestService].
     * Set it before [initialize].
     */
    @JvmStatic
    var manifestUrl: String? = null

    /**
     * Where analytics events are sent; null keeps the address built into [AnalyticsUploader].
     * Set it before [initialize].
     */
    @JvmStatic
    var analyticsUrl: String? = null

    /** The host app's application context, kept from [initialize]. */
    @Volatile
    var applicationContext: Context? = null
        private set

    private val logger = LogTag(ClassNameUtils.simpleNameOf(Tormera::class.java))

    /**
     * Set synchronously in initialize before the manifest refresh finishes, so show and
     * claimRewards can use them as soon as initialize returns. A later initialize replaces both.
     */
    internal var synchronizers: DataSynchronizerGroup? = null
    internal var adManager: AdManager? = null

    /**
     * Fetches the manifest (or uses the one stored before), stores its ads and downloads their
     * videos and icons, then starts the background synchronizers; [listener] hears the end.
     */
    @JvmStatic
    fun initialize(context: Context, apiKey: String, listener: InitializationListener) {
        // Keeping the application context, not the one passed in, means an Activity passed here is
        // not held.
        val app = context.applicationContext
        applicationContext = app
        // One IO dispatcher is handed to the loaders, trackers, managers and schedulers for their
        // background work.
        val io = Dispatchers.IO

        val storage = Services.getStorage(app)
        val idProvider = Services.getSessionIdProvider(app)
        val networkMonitor = Services.getNetworkMonitor(app)
        val repository = Services.getDatabaseServices(app)

        // All HTTP calls of the SDK go through this client, whose OkHttp interceptor is built from
        // the same network monitor.
        val httpClient = HttpApiClient(
            networkMonitor,
            LogTag(ClassNameUtils.simpleNameOf(HttpApiClient::class.java)),
            OkHttpClient.Builder().addInterceptor(NetworkConnectivityInterceptor(networkMonitor)).build(),
        )
        val fileStore = FileStore(app, LogTag(ClassNameUtils.simpleNameOf(FileStore::class.java)))
        val assetStore = AssetStore(fileStore, LogTag(ClassNameUtils.simpleNameOf(AssetStore::class.java)))
        val imageCache = FileImageLoader(fileStore, LogTag(ClassNameUtils.simpleNameOf(FileImageLoader::class.java)))
        val imageLoader = ImageLoader(httpClient, imageCache, LogTag(ClassNameUtils.simpleNameOf(ImageLoader::class.java)))
        val assetLoader = AdAssetLoader(
            AssetLoader(httpClient, assetStore, LogTag(ClassNameUtils.simpleNameOf(AssetLoader::class.java))),
            imageLoader,
            LogTag(ClassNameUtils.simpleNameOf(AdAssetLoader::class.java)),
            io,
        )
        val appStateMonitor = AppStateMonitor(
            ProcessLifecycleOwner.get(),
            Dispatchers.Main,
            LogTag(ClassNameUtils.simpleNameOf(AppStateMonitor::class.java)),
        )
        // These same four tracker instances feed CacheAdsManager, the TrackerGroup in SyncManager
        // and AdManager's macro processors.
        val trackers = listOf(
            TrackerUploader(apiKey, httpClient, repository, storage, LogTag(ClassNameUtils.simpleNameOf(TrackerUploader::class.java)), io),
            ClickTrackerImpl(idProvider, httpClient, repository, LogTag(ClassNameUtils.simpleNameOf(ClickTrackerImpl::class.java)), io),
            AppsFlyerTracker(idProvider, httpClient, repository, LogTag(ClassNameUtils.simpleNameOf(AppsFlyerTracker::class.java)), io),
            AdjustReferrerTracker(idProvider, httpClient, repository, LogTag(ClassNameUtils.simpleNameOf(AdjustReferrerTracker::class.java)), io),
        )
        val cacheAdsManager = CacheAdsManager(trackers, appStateMonitor, LogTag(ClassNameUtils.simpleNameOf(CacheAdsManager::class.java)))
        val cacheCleaner = CacheCleanerImpl(
            assetStore, imageCache, repository.getAdvertising(), repository.getRewardRepository(),
            LogTag(ClassNameUtils.simpleNameOf(CacheCleanerImpl::class.java)),
        )
        val rewardsManager = RewardsManager(
            networkMonitor, repository.getRewardRepository(), cacheCleaner, cacheAdsManager,
            LogTag(ClassNameUtils.simpleNameOf(RewardsManager::class.java)), io,
        )
        val manifestLogger = LogTag(ClassNameUtils.simpleNameOf(ManifestService::class.java))
        // A set manifestUrl is passed as an extra last argument; when it is null, the constructor
        // without it is used. The analytics uploader below follows the same rule with
        // analyticsUrl.
        val manifestService = manifestUrl?.let { ManifestService(apiKey, repository, httpClient, manifestLogger, it) }
            ?: ManifestService(apiKey, repository, httpClient, manifestLogger)
        val manifestFetcher = ManifestFetcher(
            app, manifestService, repository, storage, cacheCleaner, cacheAdsManager, assetLoader,
            LogTag(ClassNameUtils.simpleNameOf(ManifestFetcher::class.java)), io,
        )
        // elapsedRealtime counts from boot and does not jump when the wall clock is changed.
        val breathMonitor = BreathMonitor(
            SystemClock.elapsedRealtime(), networkMonitor, appStateMonitor, repository.analytics,
            LogTag(ClassNameUtils.simpleNameOf(BreathMonitor::class.java)),
        )
        val analyticsLogger = LogTag(ClassNameUtils.simpleNameOf(AnalyticsUploader::class.java))
        val analyticsUploader = analyticsUrl?.let { AnalyticsUploader(apiKey, httpClient, repository, storage, analyticsLogger, io, it) }
            ?: AnalyticsUploader(apiKey, httpClient, repository, storage, analyticsLogger, io)
        val assetSyncScheduler =
            AssetSyncScheduler(breathMonitor, repository.getAdvertising(), assetLoader, LogTag(ClassNameUtils.simpleNameOf(AssetSyncScheduler::class.java)), io)
        val syncScheduler =
            SyncScheduler(breathMonitor, repository.analytics, analyticsUploader, LogTag(ClassNameUtils.simpleNameOf(SyncScheduler::class.java)), io)
        // The group's four synchronizers start only when refreshManifest invokes its callback, not
        // here.
        val synchronizers = DataSynchronizerGroup(
            listOf(
                AppStateRefresher(manifestFetcher, breathMonitor, LogTag(ClassNameUtils.simpleNameOf(AppStateRefresher::class.java)), io),
                assetSyncScheduler,
                SyncManager(
                    breathMonitor, repository.trackingEvents,
                    TrackerGroup(trackers, LogTag(ClassNameUtils.simpleNameOf(TrackerGroup::class.java)), io),
                    LogTag(ClassNameUtils.simpleNameOf(SyncManager::class.java)), io,
                ),
                syncScheduler,
            )
        )
        // The asset and analytics schedulers set below are the very instances in the synchronizer
        // group, so AdManager works with the running ones.
        val adManager = AdManager(networkMonitor, repository, LogTag(ClassNameUtils.simpleNameOf(AdManager::class.java))).apply {
            this.appStateMonitor = appStateMonitor
            this.controller = Controller(networkMonitor, rewardsManager, repository, storage, imageLoader, cacheAdsManager)
            this.adPicker = AdPicker(
                storage,
                RootPathHolder(fileStore.rootPath),
                { repository.getAdvertising() },
                LogTag(ClassNameUtils.simpleNameOf(AdPicker::class.java)),
            )
            this.configProvider = storage
            this.manifestSynchronizer = manifestFetcher
            this.rewardsManager = rewardsManager
            this.synchronizer = assetSyncScheduler
            this.imageLoader = imageLoader
            this.analyticsSynchronizer = syncScheduler
            this.macroProcessors = trackers
        }
        this.synchronizers = synchronizers
        this.adManager = adManager

        // Tracked before the refresh, so every call to initialize counts as an attempt whether it
        // succeeds or fails.
        repository.analytics.trackInitializeAttempt()
        // Read before the refresh starts, so this is the manifest kept from an earlier fetch, or
        // null when none is stored.
        val storedManifest = storage.state?.manifest
        CoroutineScope(io).launch {
            try {
                // On success the callback tracks the event, starts the synchronizers and posts
                // onInitialized to the main thread. The reward sync and the check of the stored
                // manifest run in a separate IO coroutine that is not awaited, so the listener can
                // hear success before they end.
                manifestFetcher.refreshManifest {
                    CoroutineScope(io).launch {
                        SyncLambda(rewardsManager)()
                        // A manifest from storage is refreshed from the server in the background.
                        storedManifest?.let {
                            InitialiseAndCheckCoroutine(manifestFetcher, it) { logger.d("manifest checked") }
                                .invokeSuspend(this)
                        }
                    }
                    repository.analytics.track(AnalyticEventMeta.InitializeEvents.initializeSuccess)
                    synchronizers.start()
                    CoroutineScope(Dispatchers.Main).launch { listener.onInitialized() }
                }
            } catch (e: Exception) {
                logger.d("initialize - failed: $e")
                // A failing refresh reaches the listener on the main thread through
                // InitErrorNotifier.
                withContext(Dispatchers.Main) { InitErrorNotifier(e, listener).notifyError() }
            }
        }
    }

    /**
     * Shows a cached ad of [adType] on the ad screen; [listener] hears its impression, playback,
     * reward and end, or why it could not be shown.
     */
    @JvmStatic
    fun show(activity: Activity, adType: AdType, listener: ShowListener) {
        val adManager = adManager
        // Both values are set only by initialize, so either being null means it has not run yet.
        val repository = applicationContext?.let { Services.getDatabaseServices(it) }
        if (adManager == null || repository == null) {
            // Even this early failure is posted to the main thread, so the listener is always
            // called asynchronously.
            CoroutineScope(Dispatchers.Main).launch(block = ShowFailedAction(listener, ShowError(ShowError.Type.NOT_INITIALIZED)))
            return
        }
        repository.analytics.trackShowAttempt()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                adManager.showAd(activity, adType, listener)
            } catch (e: Exception) {
                // A ShowError thrown by showAd is passed on unchanged; any other exception becomes
                // INTERNAL_ERROR carrying its message.
                val error = e as? ShowError ?: ShowError(ShowError.Type.INTERNAL_ERROR, e.message)
                // The analytics write runs on IO and is not awaited, so the listener hears the
                // failure at once.
                CoroutineScope(Dispatchers.IO).launch { ShowErrorCoroutine(repository.analytics, error)() }
                ShowFailedAction(listener, error)(this)
            }
        }
    }

    /**
     * Opens the claim screen for the rewards earned and not yet claimed; [listener] hears each
     * claimed reward, or why the screen could not open.
     */
    @JvmStatic
    fun claimRewards(activity: Activity, listener: ClaimRewardsListener) {
        val adManager = adManager
        val repository = applicationContext?.let { Services.getDatabaseServices(it) }
        if (adManager == null || repository == null) {
            RewardFailureCallback(listener, ClaimRewardError(ClaimRewardError.Type.NOT_INITIALIZED)).report()
            return
        }
        repository.analytics.trackClaimRewardAttempt()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Only one claim screen may be open. While a communication is registered, check
                // throws IllegalStateException, and the catch turns it into INTERNAL_ERROR with
                // this message.
                check(ClaimRewardCommunicationRegistry.communications.isEmpty()) { "Claim reward screen already showing" }
                // The screen's close callback is forwarded to onRewardScreenClosed.
                adManager.controller.sheetController.claimRewards(activity, listener) { listener.onRewardScreenClosed() }
            } catch (e: Exception) {
                // A ClaimRewardError thrown above is kept as it is; anything else is wrapped as
                // INTERNAL_ERROR.
                val error = e as? ClaimRewardError ?: ClaimRewardError(ClaimRewardError.Type.INTERNAL_ERROR, e.message)
                CoroutineScope(Dispatchers.IO).launch {
                    ClaimRewardErrorCoroutine(repository.analytics, error)()
                }
                RewardFailureCallback(listener, error).report()
            }
        }
    }

    /** The ids of the rewards earned, claimed and unclaimed. */
    @JvmStatic
    fun getRewards(): TormeraRewards = adManager?.getRewards() ?: TormeraRewards(emptyList(), emptyList())
}
