/*
 * Tests three io.adn.sdk services against Robolectric shadows. NetworkStatusServiceImpl names the
 * connection from the active network info and lets awaitConnection resume on network callbacks.
 * InstallReferrerRepositoryImpl reads the referrer by binding to the store's referrer service.
 * ExternalLinkNavigatorImpl opens web links in a Custom Tab and intent links in their app or at a
 * fallback URL. Coroutines run on Dispatchers.Unconfined so they start at once on the test thread.
 * getCompleted then reads results that callbacks or the idled main looper have finished.
 */
package io.adn.sdk

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.data.service.NetworkStatusServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** Connection status, install referrer and link opening of io/adn. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AdnServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Builds connected NetworkInfo of the given type and subtype for the shadow
     * ConnectivityManager.
     */
    private fun network(type: Int, subtype: Int = 0) =
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED)

    @Test
    fun connectionTypeFollowsTheActiveNetwork() = runBlocking {
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI))
        assertEquals("wifi", NetworkStatusServiceImpl(app).currentConnectionType())
        // A mobile network with the LTE subtype is named "4g", both as text and in the connection
        // info's type.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        val mobile = NetworkStatusServiceImpl(app)
        assertEquals("4g", mobile.currentConnectionType())
        assertEquals("4g", mobile.currentConnectionInfo()!!.type.value)
        // With no active network the type is "offline".
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("offline", NetworkStatusServiceImpl(app).currentConnectionType())
    }

    @Test
    fun awaitConnectionReturnsWhenANetworkComesUpAndLossGoesOffline() = runBlocking {
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val service = NetworkStatusServiceImpl(app)
        // Unconfined runs awaitConnection at once, and it suspends because the device is offline,
        // so the result is not done yet.
        val waiting = CoroutineScope(Dispatchers.Unconfined).async { service.awaitConnection() }
        assertFalse(waiting.isCompleted)
        // The active network becomes ethernet before the callbacks fire, so the service reads
        // "ethernet" when the capability change arrives.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET))
        val net = ShadowNetwork.newInstance(1)
        // Calls onCapabilitiesChanged on every callback the service registered, which resumes the
        // waiting coroutine.
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onCapabilitiesChanged(net, ShadowNetworkCapabilities.newInstance())
        }
        // getCompleted throws if the coroutine has not finished, so this line also proves the wait
        // ended.
        assertEquals("ethernet", waiting.getCompleted().type.value)
        // onLost switches the service to offline even though the shadow's active network info
        // still says ethernet.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(net) }
        assertEquals("offline", service.currentConnectionType())
    }

    /**
     * Starts the referrer call and idles the main looper so the bind's connection callback runs.
     * It then reads the finished result.
     */
    private fun readReferrer(): String? {
        val result = CoroutineScope(Dispatchers.Unconfined).async { InstallReferrerRepositoryImpl(app).getInstallReferrer() }
        shadowOf(Looper.getMainLooper()).idle()
        return result.getCompleted().referrer
    }

    @Test
    fun installReferrerComesFromTheStoreService() {
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store)
        // The store package is installed and the bind intent resolves to its referrer service, so
        // the repository finds something to bind.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
        })
        shadowOf(app.packageManager).addResolveInfoForIntent(bind, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = store.packageName; name = store.className }
        })
        // The fake service answers c with a Bundle whose install_referrer entry becomes the
        // repository's referrer.
        val binder = object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=store") }
        }
        // bindService with this exact intent and component delivers the fake binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, binder)
        assertEquals("utm_source=store", readReferrer())
    }

    @Test
    fun noStoreAppGivesNullReferrer() {
        // Without the store package nothing binds, and the referrer is null.
        assertNull(readReferrer())
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun linkOpensInACustomTab() {
        val activity = activity()
        // A web link starts an ACTION_VIEW intent with the Custom Tabs session extra and the link
        // as its data.
        assertTrue(ExternalLinkNavigatorImpl(activity).open("https://example.org/ad"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/ad", started.dataString)
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"))
        // A blank link is refused and starts nothing.
        assertFalse(ExternalLinkNavigatorImpl(activity).open(" "))
    }

    @Test
    fun intentLinkOpensItsAppOrItsBrowserFallback() {
        val activity = activity()
        val navigator = ExternalLinkNavigatorImpl(activity)
        // The intent link carries the path item/7, the scheme shop, an explicit component and a
        // URL-encoded browser fallback.
        val link = "intent://item/7#Intent;scheme=shop;component=x.y/.Z;S.browser_fallback_url=https%3A%2F%2Fexample.org%2F7;end"
        val handler = ComponentName("x.shop", "x.shop.Item")
        shadowOf(app.packageManager).addActivityIfNotPresent(handler)
        shadowOf(app.packageManager).addIntentFilterForActivity(handler, IntentFilter(Intent.ACTION_VIEW).apply {
            addDataScheme("shop"); addDataScheme("https"); addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT)
        })
        // checkActivities makes startActivity throw when no activity resolves, so the outcome
        // depends on what the registered activity accepts.
        shadowOf(app).checkActivities(true)
        assertTrue(navigator.openDeeplink(link))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("shop://item/7", started.dataString)
        assertNull(started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))

        // No app handles the scheme none, so the decoded fallback https URL is opened, which the
        // registered activity accepts.
        assertTrue(navigator.openDeeplink(link.replace("scheme=shop", "scheme=none")))
        assertEquals("https://example.org/7", shadowOf(activity).nextStartedActivity.dataString)
        // Without a handler or a fallback, and for a malformed link, openDeeplink returns false.
        assertFalse(navigator.openDeeplink("intent://x#Intent;scheme=none;end"))
        assertFalse(navigator.openDeeplink("intent:#Intent;S.broken"))
    }
}
