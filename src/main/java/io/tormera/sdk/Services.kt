/*
 * Lazily builds and caches SDK-wide singletons in the companion: preference storage, device and
 * session ids, a network monitor, and a ServiceRegistry holding the Room-backed repositories.
 * getDatabaseServices calls the other getters, so the storage, ids and monitor built there are the
 * same objects later returned on their own. The parameterless variants depend on
 * Tormera.applicationContext and return null while it is unset. Each getter fills its cache on the
 * first call and ignores the context on later calls.
 */
package io.tormera.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.SystemClock
import androidx.room.Room
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import kotlinx.coroutines.Dispatchers

class Services {

    companion object Factory {
        /**
         * This is read once, when the companion is initialised, and EventTracker subtracts it from
         * elapsedRealtime to report time_since_init.
         */
        val appStartTimeMillis = SystemClock.elapsedRealtime()

        fun getStorage(context: Context): PreferencesStore {
            // The cached store is returned whatever context is passed, so only the first call's
            // context is used.
            return storage ?: run {
                // Private preferences file "Tormera" backs the usage stats.
                val prefs = context.getSharedPreferences("Tormera", Context.MODE_PRIVATE)

                val usageStatsStore = SharedPrefsUsageStore(
                    prefs,
                    LogTag(ClassNameUtils.simpleNameOf(SharedPrefsUsageStore::class.java))
                )

                // cache
                storage = usageStatsStore

                // return
                return usageStatsStore
            }
        }

        fun getSessionIdProvider(context: Context): DeviceIds {
            // The cookie id comes from InstallIdStore over the shared preferences store, while a
            // single SessionId is created here and kept with the cached provider.
            return sessionIdProvider ?: run {
                val storage = getStorage(context)

                val provider = DeviceIds()
                provider.cookie = InstallIdStore(storage)
                provider.session = SessionId()
                provider.advertisingId = AdvertisingIdProvider(context) // id provider
                provider.androidId = DeviceIdProvider(context) // id provider

                // cache the provider object
                sessionIdProvider = provider

                // return
                return provider
            }
        }

        fun getNetworkMonitor(context: Context): NetworkMonitor {
            return networkMonitor ?: run {
                val networkMonitor = NetworkMonitor(
                    LogTag(ClassNameUtils.simpleNameOf(NetworkMonitor::class.java)),
                    Dispatchers.IO
                ).apply {
                    // This asks for networks with internet capability over either Wi-Fi or
                    // cellular; Android matches a request with several transport types against any
                    // one of them.
                    this.networkRequest = NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build()

                    this.connectivityManager =
                        context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager

                    // The initial state is read last, after the request and the connectivity
                    // manager have been assigned.
                    this.state = NetworkMonitor.ConnectionState(getCurrentNetworkType())
                }

                // cache
                this.networkMonitor = networkMonitor

                // return
                return networkMonitor
            }
        }

        /**
         * This holds the built registry and stays null until the first
         * getDatabaseServices(context) call.
         */
        private var databaseServices: StorageSession? = null

        /**
         * Everything below is built once and cached; all services share one Room database named
         * "tormera", upgraded from schema 1 to 2 by MIGRATION_1_2.
         */
        fun getDatabaseServices(context: Context): StorageSession {
            if (databaseServices == null) {
                val tormeraDatabaseRoom = Room.databaseBuilder(
                    context, TormeraDatabase::class.java, "tormera"
                ).addMigrations(DatabaseMigrations.MIGRATION_1_2)
                    .build()

                // This is the same cached store as getStorage, used below for enrichment, usage
                // stats and manifest settings.
                val storage = getStorage(context)

                // provider
                val idProvider = getSessionIdProvider(context)
                val networkMonitor = getNetworkMonitor(context)

                // payload enricher
                val payloadEnricher = PayloadEnricher(
                    networkMonitor,
                    storage,
                    "2.0.1"
                )

                // Manifest settings are cached separately in fieldFilterStore, and EventTracker
                // reads its config through this filterer to decide whether detailed-reason fields
                // are removed.
                val filteredFields = PayloadFieldFilterer(
                    fieldFilterStore ?: ManifestMetaSettings(getStorage(context)).also {
                        fieldFilterStore = it
                    }
                )

                // store all dependencies here
                val services = ServiceRegistry(
                    LogTag(ClassNameUtils.simpleNameOf(ServiceRegistry::class.java))
                )

                // page dao
                services.advertising = DefaultAdvertisingRepository(
                    tormeraDatabaseRoom.advertisingDao(), LogTag(
                        ClassNameUtils.simpleNameOf(AdvertisingRepository::class.java)
                    ), Dispatchers.IO
                )

                // event tracker
                services.analytics = EventTracker(
                    appStartTimeMillis,
                    context,
                    tormeraDatabaseRoom.analyticEventDao(),
                    idProvider,
                    filteredFields,
                    payloadEnricher,
                    storage,
                    LogTag(ClassNameUtils.simpleNameOf(AnalyticsRepository::class.java)),
                    Dispatchers.IO
                )

                // event store
                services.event = AdEventStore(
                    context,
                    tormeraDatabaseRoom.advertisingEventDao(),
                    idProvider, payloadEnricher,
                    LogTag(ClassNameUtils.simpleNameOf(TrackingEventRepository::class.java)),
                    Dispatchers.IO
                )

                // reward store
                services.reward = DefaultRewardRepository(
                    tormeraDatabaseRoom.rewardDao(),
                    LogTag(ClassNameUtils.simpleNameOf(RewardRepository::class.java)),
                    Dispatchers.IO
                )

                // The registry is cached only after every repository is built, so an exception
                // above leaves nothing cached and the next call tries again.
                databaseServices = services
            }

            // This is non-null here because the branch above assigns it whenever it was null.
            return databaseServices!!
        }

        /** The services of the initialised SDK (see [Tormera.initialize]), or null before. */
        fun getDatabaseServices(): StorageSession? = Tormera.applicationContext?.let { getDatabaseServices(it) }

        /** The stored manifest of the initialised SDK, or null before. */
        fun getConfigProvider(): ConfigProvider? = Tormera.applicationContext?.let { getStorage(it) }

        /**
         * This caches the ManifestMetaSettings created on the first getDatabaseServices call.
         */
        private var fieldFilterStore: ManifestMetaSettings? = null

        // Storage
        private var storage: PreferencesStore? = null

        /**
         * This caches the monitor that the payload enricher also uses.
         */
        private var networkMonitor: NetworkMonitor? = null

        // Config provider
        private var configProvider: CallbackRegistry.Registration? = null

        // Session id provider
        private var sessionIdProvider: DeviceIds? = null
    }
}
