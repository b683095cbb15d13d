/*
 * Runs the ad SDK's interstitial and rewarded ads end to end against a local AdServer, whose
 * address reaches the SDK through the AdController.SERVER_SETTING system property. A load sends a
 * GET for an ad. A show first checks the landing page with HEAD and then starts the ad Activity
 * whose WebView loads it. Closing posts the collected metrics to the server. The server records
 * every request, and its status fields make a step fail on demand. The host learns results only
 * through TempoAdListener, whose calls are collected in order. Because network work runs off the
 * test thread, tests poll with await and idle the main looper between checks.
 */
package com.fentetia.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.fentetia.ads.internal.CountryCodeMapper;
import com.fentetia.ads.internal.InterstitialBridge;
import com.fentetia.ads.internal.RewardedBridge;
import com.fentetia.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A synchronized list, so the polling test thread and the code reporting callbacks can share
     * it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback appends a word, plus the reason for failures, so tests compare the exact
     * sequence the host saw.
     */
    private final TempoAdListener listener = new TempoAdListener() {
        public void onTempoAdFetchSucceeded() { heard.add("fetched"); }
        public void onTempoAdFetchFailed(String reason) { heard.add("fetchFailed " + reason); }
        public void onTempoAdDisplayed() { heard.add("displayed"); }
        public void onTempoAdShowFailed(String reason) { heard.add("showFailed " + reason); }
        public void onTempoAdClosed() { heard.add("closed"); }
        public void onTempoAdRewarded() { heard.add("rewarded"); }
    };
    private AdServer server;

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
        // A fresh server for each test; its URL is handed to the SDK through the system property
        // before any ad is created.
        System.setProperty(AdController.SERVER_SETTING, server.url());
    }

    @After
    public void stopServer() {
        server.close();
        System.clearProperty(AdController.SERVER_SETTING);
        // The SDK keeps the current ad and screen in static fields; clearing them stops one test's
        // ad from leaking into the next.
        InterstitialView.current = null;
        RewardedView.current = null;
        InterstitialActivity.instance = null;
        RewardedActivity.instance = null;
    }

    /**
     * Polls for up to 10 s, failing with "timed out"; each round idles the main looper so
     * callbacks posted there run, then sleeps 10 ms so background threads can progress.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void awaitHeard(String prefix) throws InterruptedException {
        await(() -> heard.stream().anyMatch(s -> s.startsWith(prefix)));
    }

    /**
     * Waits until a request with this method arrives, then returns the latest one, since later
     * matches replace earlier ones in the loop.
     */
    private AdServer.Request lastRequest(String method) throws InterruptedException {
        await(() -> server.requests.stream().anyMatch(r -> r.method.equals(method)));
        AdServer.Request last = null;
        for (AdServer.Request r : server.requests) if (r.method.equals(method)) last = r;
        return last;
    }

    /**
     * Loads with a floor of 2.5, shows once fetched, and waits for the start Intent; Robolectric
     * only records it, so the Activity is then built from that Intent and run through setup.
     */
    private <T extends BaseAdActivity> T loadAndShow(AdController ad, Class<T> screen) throws InterruptedException {
        ad.loadAd(2.5);
        awaitHeard("fetched");
        ad.showAd();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Copies the metrics still stored for resending; an empty set, the default when nothing is
     * stored, means the server took everything.
     */
    private HashSet<String> pendingMetrics() {
        return new HashSet<>(app.getSharedPreferences(Metric.BACKUP_PREFS, 0).getStringSet(Metric.BACKUP_KEY, new HashSet<>()));
    }

    @Test
    public void loadReachesTheServerWithTheQueryAndTellsTheHost() throws Exception {
        InterstitialView ad = new InterstitialView(app, "app-7", listener);
        ad.loadAd(2.5);
        awaitHeard("fetched");
        AdServer.Request get = lastRequest("GET");
        assertEquals("/ad", get.path);
        // The query must carry a uuid and each ad request field; only presence is checked, not
        // order.
        for (String part : new String[] {"uuid=", "app_id=app-7", "cpm_floor=2.5", "is_interstitial=true", "sdk_version=1.0"}) {
            assertTrue(get.query, get.query.contains(part));
        }
        // The fetched ad's location URL points back at the test server's page path.
        assertEquals(server.url() + "page/ad-1", ad.ad.location_url);
    }

    @Test
    public void loadFailuresReachTheHost() throws Exception {
        // A 500 from the ad endpoint reaches the host as a fetch failure naming the status.
        server.adStatus = 500;
        new InterstitialView(app, "app-7", listener).loadAd(0);
        awaitHeard("fetchFailed");
        assertEquals("fetchFailed TempoSDK: Failed while fetching (manual): status 500", heard.get(0));
        heard.clear();
        // With the server closed the connection itself fails, and the reason carries the
        // IOException text.
        server.close();
        new InterstitialView(app, "app-7", listener).loadAd(0);
        awaitHeard("fetchFailed");
        assertTrue(heard.get(0), heard.get(0).contains("IOException="));
    }

    @Test
    public void showOpensTheAdPageAfterTheLandingCheck() throws Exception {
        InterstitialView ad = new InterstitialView(app, "app-7", listener);
        InterstitialActivity screen = loadAndShow(ad, InterstitialActivity.class);
        // Before the screen opens, the landing page is checked with a HEAD request to the ad's
        // page path.
        assertEquals("/page/ad-1", lastRequest("HEAD").path);
        // The shown ad and its Activity are published in the static fields.
        assertSame(ad, InterstitialView.current);
        assertSame(screen, InterstitialActivity.instance);
        assertEquals(ad.ad.location_url, shadowOf(screen.webView).getLastLoadedUrl());
        // The page gets an InterstitialBridge under the JavaScript name "Android".
        assertTrue(shadowOf(screen.webView).getJavascriptInterface("Android") instanceof InterstitialBridge);
        assertTrue(ad.isShowing());
        assertEquals(List.of("fetched", "displayed"), heard);
    }

    @Test
    public void showFailuresReachTheHostAndCloseTheAd() throws Exception {
        InterstitialView ad = new InterstitialView(app, "app-7", listener);
        // Showing before any load fails at once, with no waiting, and does not report closed.
        ad.showAd();
        assertEquals(List.of("showFailed TempoSDK: No ad loaded"), heard);
        heard.clear();
        // A 404 landing check fails the show and then closes the ad: no Activity starts and the
        // loaded ad is dropped.
        server.pageStatus = 404;
        ad.loadAd(0);
        awaitHeard("fetched");
        ad.showAd();
        awaitHeard("closed");
        assertEquals(List.of("fetched", "showFailed Website returned status code: 404", "closed"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ad.ad);
        // The screen started with no live ad shows nothing and finishes.
        InterstitialActivity empty = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        assertNull(empty.webView);
        assertTrue(empty.isFinishing());
        // A page that fails to load in the WebView closes the ad; a failed subresource does not.
        heard.clear();
        server.pageStatus = 200;
        InterstitialActivity screen = loadAndShow(ad, InterstitialActivity.class);
        // The description is what reaches the host's failure reason.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        // A subresource error leaves the screen open; the same error on the main frame finishes it
        // and reports showFailed, then closed.
        shadowOf(screen.webView).getWebViewClient().onReceivedError(screen.webView, request(false), error);
        assertFalse(screen.isFinishing());
        shadowOf(screen.webView).getWebViewClient().onReceivedError(screen.webView, request(true), error);
        assertTrue(screen.isFinishing());
        assertEquals(List.of("fetched", "displayed", "showFailed TempoSDK: Ad page failed: host lookup", "closed"), heard);
    }

    /**
     * Only isForMainFrame differs between the two requests the error test uses.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://page.test/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void thePageTalksThroughItsBridge() throws Exception {
        InterstitialView ad = new InterstitialView(app, "app-7", listener);
        InterstitialActivity screen = loadAndShow(ad, InterstitialActivity.class);
        InterstitialBridge bridge = (InterstitialBridge) shadowOf(screen.webView).getJavascriptInterface("Android");
        // A browser Activity that handles http and https VIEW intents is registered, so an
        // external URL has somewhere to go.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);

        // An https URL starts a VIEW Intent carrying it; getNextStartedActivity also takes it off
        // the queue.
        bridge.openUrlInExternalBrowser("https://shop.test/item");
        assertEquals("https://shop.test/item", shadowOf(screen).getNextStartedActivity().getDataString());
        bridge.openUrlInExternalBrowser("intent://shop.test/item");
        bridge.openUrlInExternalBrowser(" ");
        assertNull(shadowOf(screen).getNextStartedActivity());

        // logEvent adds a metric that closeAd then posts with the others.
        bridge.logEvent("CTA_CLICK");
        bridge.closeAd();
        assertTrue(screen.isFinishing());
        assertNull(InterstitialView.current);
        assertEquals(List.of("fetched", "displayed", "closed"), heard);
        assertTrue(lastRequest("POST").body.contains("\"metric_type\":\"CTA_CLICK\""));
        // Once the ad is closed the page reaches no ad.
        bridge.logEvent("LATE");
        bridge.closeAd();
        // No second closed callback reaches the host.
        assertEquals(3, heard.size());
    }

    @Test
    public void rewardedAdRewardsTheHostWhenClosedAfterShowing() throws Exception {
        RewardedView ad = new RewardedView(app, "app-7", listener);
        RewardedActivity screen = loadAndShow(ad, RewardedActivity.class);
        // A rewarded load asks for a non-interstitial ad.
        assertTrue(lastRequest("GET").query.contains("is_interstitial=false"));
        RewardedBridge bridge = (RewardedBridge) shadowOf(screen.webView).getJavascriptInterface("Android");
        // Closing after the ad was displayed rewards the host before the closed callback.
        bridge.closeAd();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("fetched", "displayed", "rewarded", "closed"), heard);

        heard.clear();
        // When the landing check fails the ad never displays, and the close that follows gives no
        // reward.
        server.pageStatus = 500;
        ad.loadAd(0);
        awaitHeard("fetched");
        ad.showAd();
        awaitHeard("closed");
        assertEquals(List.of("fetched", "showFailed Website returned status code: 500", "closed"), heard);
    }

    @Test
    public void metricsArePostedAndKeptUntilTheServerTakesThem() throws Exception {
        InterstitialView ad = new InterstitialView(app, "app-7", listener);
        // closeAd sends the collected metrics; the POST carries a positive timestamp and a JSON
        // body with the metric type and app id.
        ad.addMetric("FIRST");
        ad.closeAd();
        AdServer.Request post = lastRequest("POST");
        assertEquals("/metrics", post.path);
        assertTrue(Long.parseLong(post.timestamp) > 0);
        assertTrue(post.body, post.body.contains("\"metric_type\":\"FIRST\"") && post.body.contains("\"app_id\":\"app-7\""));
        // Once the server accepts, the stored backup copy is removed.
        await(() -> pendingMetrics().isEmpty());

        // With metrics refused the batch stays stored; the pause and idle give any late cleanup
        // time to run before the count is checked.
        server.metricsStatus = 500;
        ad.addMetric("REFUSED");
        ad.closeAd();
        // No ad is loaded here, so both recorded requests are metric POSTs.
        await(() -> server.requests.size() == 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pendingMetrics().size());

        server.metricsStatus = 200;
        // After the server recovers, the next close brings two more requests, four in all, and
        // leaves the backup empty.
        ad.addMetric("NEXT");
        ad.closeAd();
        await(() -> pendingMetrics().isEmpty());
        assertEquals(4, server.requests.size());

        // With the server gone, the failure is logged under TempoUtils.TAG and one batch stays
        // stored.
        server.close();
        ad.addMetric("OFFLINE");
        ad.closeAd();
        await(() -> ShadowLog.getLogsForTag(TempoUtils.TAG).stream().anyMatch(l -> l.msg.contains("Failed sending metric: IOException")));
        assertEquals(1, pendingMetrics().size());
    }

    @Test
    public void adsClosedBackToBackPostEachBatchOnce() throws Exception {
        InterstitialView first = new InterstitialView(app, "app-7", listener);
        RewardedView second = new RewardedView(app, "app-7", listener);
        first.addMetric("FIRST");
        second.addMetric("SECOND");
        first.closeAd();
        second.closeAd();
        await(() -> pendingMetrics().isEmpty());
        // The pause lets any duplicate post arrive before the requests are counted.
        Thread.sleep(200);
        assertEquals(1, server.requests.stream().filter(r -> r.body.contains("\"FIRST\"")).count());
        assertEquals(1, server.requests.stream().filter(r -> r.body.contains("\"SECOND\"")).count());
    }

    @Test
    public void countryCodesMapFromM49ToIso3166() {
        CountryCodeMapper mapper = new CountryCodeMapper();
        // Three-digit M49 codes map to ISO 3166 letters, leading zeros included: "004" gives AF.
        assertEquals("US", mapper.toIso3166("840"));
        assertEquals("CH", mapper.toIso3166("756"));
        assertEquals("AF", mapper.toIso3166("004"));
        // An unpadded "4" matches nothing, returns the empty string and is logged.
        assertEquals("", mapper.toIso3166("4"));
        assertTrue(ShadowLog.getLogsForTag(TempoUtils.TAG).stream().anyMatch(l -> l.msg.equals("m49=4 , iso1366=")));
        // Loading the table again after it is cleared must not throw.
        mapper.countryCodes = null;
        mapper.loadCountryCodes();
    }
}
