/*
 * Connects JavaScript in an interstitial ad's web view to native actions: logging events, closing
 * the ad and opening links in an external browser. The JavaScript-facing methods act on the static
 * InterstitialView.current controller, not on the held activity, so they reach whichever ad is
 * current at call time. The activity is used only to start intents and to query the package
 * manager.
 */
package com.fentetia.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.safedk.android.utils.Logger;
import com.stripe.android.googlepaylauncher.GooglePayLauncher;
import com.fentetia.ads.AdController;
import com.fentetia.ads.InterstitialActivity;
import com.fentetia.ads.InterstitialView;
import com.fentetia.ads.TempoUtils;

public final class InterstitialBridge extends BaseJsBridge {
    public final InterstitialActivity activity;

    public InterstitialBridge(GooglePayLauncher launcher, InterstitialActivity activity) {
        super(launcher);
        this.activity = activity;
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public final void launchIntent(Intent intent) {
        // Either missing value turns the call into a no-op instead of a crash.
        if (intent == null || activity == null) {
            return;
        }
        startActivityLogged(activity, intent);
    }

    @Override
    @JavascriptInterface
    public void logEvent(String event) {
        AdController ad = InterstitialView.current;
        if (ad != null) {
            ad.logEvent(event);
            return;
        }
        // With no current ad the event is dropped and only reported.
        TempoUtils.Shout(event + " not logged! InterstitialView.instanceWithLiveActivity is null");
    }

    @Override
    @JavascriptInterface
    public void closeAd() {
        AdController ad = InterstitialView.current;
        if (ad != null) {
            ad.closeAd();
        }
    }

    @Override
    @JavascriptInterface
    public void openUrlInExternalBrowser(String url) {
        TempoUtils.Say("openUrlInExternalBrowser(" + url + ")");
        if (activity == null || TempoUtils.isBlank(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Any scheme other than http or https, such as intent: or file:, is refused, so the page
        // can open only web addresses.
        if (!isWebUri(uri)) {
            TempoUtils.Shout("openUrlInExternalBrowser: unsupported URL scheme for " + url);
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets the browser start in its own task, apart from the ad's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this check startActivity would throw ActivityNotFoundException on a device with
        // no browser.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivityLogged(activity, intent);
        }
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
