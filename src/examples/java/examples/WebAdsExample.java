/*
 * Starts AdServer, points AdController at it through a system property, then loads and shows an
 * InterstitialView for a Robolectric host. It then builds the started InterstitialActivity and
 * calls its page's JavaScript bridge as the page's script would. Listener callbacks land in the
 * volatile last field, which waitFor polls while idling the main looper. The property is cleared
 * in finally so it does not outlive the test.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentetia.ads.AdController;
import com.fentetia.ads.InterstitialActivity;
import com.fentetia.ads.InterstitialView;
import com.fentetia.ads.TempoAdListener;
import com.fentetia.ads.internal.InterstitialBridge;
import com.fentetia.server.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The host app's part of the web ads: loads and shows an interstitial against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class WebAdsExample {
    /**
     * Volatile because callbacks may arrive on another thread. It stays empty until the first
     * callback, which ends the wait after loadAd.
     */
    private volatile String last = "";

    /**
     * Up to 500 rounds of idle plus 10 ms, about 5 seconds. On timeout it returns without failing,
     * so the steps after it must cope with the awaited state missing.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void heard(String what) {
        last = what;
        System.out.println("[webads] listener heard " + what);
    }

    @Test
    public void run() throws Exception {
        try (AdServer server = new AdServer()) {
            // Set before the view is created, so the setting is present whenever AdController
            // looks it up.
            System.setProperty(AdController.SERVER_SETTING, server.url());
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            InterstitialView ad = new InterstitialView(host, "example-app", new TempoAdListener() {
                public void onTempoAdFetchSucceeded() { heard("onTempoAdFetchSucceeded"); }
                public void onTempoAdFetchFailed(String reason) { heard("onTempoAdFetchFailed(" + reason + ")"); }
                public void onTempoAdDisplayed() { heard("onTempoAdDisplayed"); }
                public void onTempoAdShowFailed(String reason) { heard("onTempoAdShowFailed(" + reason + ")"); }
                public void onTempoAdClosed() { heard("onTempoAdClosed"); }
            });
            ad.loadAd(1.0);
            // Any callback, fetch success or failure, ends this wait, and showAd is called either
            // way.
            waitFor(() -> !last.isEmpty());
            ad.showAd();
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent started = shadowOf(host).getNextStartedActivity();
            // Null when no screen was started within the wait, and the screen steps are then
            // skipped.
            if (started != null) {
                // Android starts the ad screen; the page's close button then calls Android.closeAd().
                InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
                System.out.println("[webads] screen shows " + shadowOf(screen.webView).getLastLoadedUrl());
                // Fetches the object the screen registered under the name Android, the one the
                // page's script calls.
                InterstitialBridge page = (InterstitialBridge) shadowOf(screen.webView).getJavascriptInterface("Android");
                page.logEvent("EXAMPLE_VIEWED");
                page.closeAd();
            }
            // Waits for the first POST the server records, then prints every request it holds.
            waitFor(() -> server.requests.stream().anyMatch(r -> r.method.equals("POST")));
            for (AdServer.Request request : server.requests) {
                System.out.println("[webads] server received " + request);
            }
        } finally {
            System.clearProperty(AdController.SERVER_SETTING);
        }
    }
}
