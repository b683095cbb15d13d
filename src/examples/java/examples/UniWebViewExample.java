/*
 * Drives UniWebViewInterface as the game does, on a Robolectric activity set as
 * UnityPlayer.currentActivity. Every call addresses one view named main, through preparing,
 * creating and showing it to its destruction. Where a real engine or browser would answer, the
 * example answers through ShadowWebView or the activity lifecycle, and idles the main looper so
 * posted work runs. Messages meant for the game are read back from the log under UnityPlayer.TAG.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dralanix.uniwebview.UniWebViewContainer;
import com.dralanix.uniwebview.UniWebViewInterface;
import com.dralanix.uniwebview.UniWebViewNativeChannel;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * The Unity game's part of the web-view plug-in: creates a web view over its activity, loads an HTML string,
 * evaluates JavaScript, then uses the toolbar, spinner, snapshot, channel, a sign-in through a custom tab and
 * OMID, and prints the messages that came back. Robolectric's WebView runs no JavaScript and loads no page,
 * and no browser opens a custom tab, so the example answers for them through Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewExample {
    @Test
    public void run() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
        UniWebViewInterface.prepare();
        // Creates the view named main at 0, 0 with size 320 by 480; every later call names main,
        // so this has to come first.
        UniWebViewInterface.init("main", 0, 0, 320, 480);
        System.out.println("[uniwebview] shown: " + UniWebViewInterface.show("main", true, 0, 0.2f, "first-show"));

        // Companion.named looks up the container by the same name to reach its WebView.
        WebView webView = UniWebViewContainer.Companion.named("main").getWebView();
        ShadowWebView engine = shadowOf(webView);
        // Runs the client's callbacks for a successful page load, since Robolectric loads nothing
        // by itself.
        engine.performSuccessfulPageLoadClientCallbacks();
        UniWebViewInterface.loadHTMLString("main", "<h1 id='t'>Hello</h1>", "https://game.example/");
        UniWebViewInterface.load("main", "https://game.example/level1");
        UniWebViewInterface.evaluateJavaScript("main", "document.getElementById('t').textContent", "title");
        // Answers the last evaluateJavascript call with the JSON-encoded string "Hello", the form
        // a real engine returns; the idle then runs anything the handler posted.
        engine.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Hello\"");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[uniwebview] url=" + UniWebViewInterface.getUrl("main")
                + " alpha=" + UniWebViewInterface.getAlpha("main")
                + " userAgent=" + UniWebViewInterface.getUserAgent("main"));

        UniWebViewInterface.setEmbeddedToolbarShow("main", true);
        UniWebViewInterface.setEmbeddedToolbarTitle("main", "Shop");
        UniWebViewInterface.showSpinner("main");
        UniWebViewInterface.hideSpinner("main");
        shadowOf(Looper.getMainLooper()).idle();
        UniWebViewInterface.captureSnapshot("main", "shop.png");
        // Registered before the link is followed below, so the channel is in place when asked; it
        // prints what it is asked and always returns the same JSON.
        UniWebViewInterface.registerChannel(new UniWebViewNativeChannel() {
            @Override
            public String invokeChannelMethod(String webViewName, String method, String parameters) {
                System.out.println("[uniwebview] channel asked " + method + " " + parameters);
                return "{\"result\": true}";
            }
        });
        // The page follows a link: the web view asks the game's channel whether to load it.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            // A hand-built request for a main-frame GET to level2, with a user gesture, no
            // redirect and no headers.
            @Override public Uri getUrl() { return Uri.parse("https://game.example/level2"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        });

        UniWebViewInterface.authenticationInit("https://auth.game.example/login", "game", "signin");
        UniWebViewInterface.authenticationStart("signin");
        // getNextStartedActivity returns and removes the recorded intent, so the print shows what
        // the sign-in tried to open.
        System.out.println("[uniwebview] custom tab opened " + shadowOf(game.get()).getNextStartedActivity().getDataString());
        // Pausing, setting a deep-link intent and resuming acts out the browser handing the
        // redirect back. The resume is when a lifecycle callback such as the one whenGameResumes
        // registers would run.
        game.pause();
        game.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://signed-in?token=abc")));
        game.resume();

        UniWebViewInterface.initOmsdk("{\"vendorName\":\"Game\",\"sdkVersion\":\"1.0\"}", "omid-service-js");
        UniWebViewInterface.initSession("https://game.example/ad");
        UniWebViewInterface.startImpression("https://game.example/ad");
        UniWebViewInterface.stopImpression("ad-1");
        UniWebViewInterface.destroy("main");
        // Everything the plug-in logged under UnityPlayer.TAG during the run is printed in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("[uniwebview] game got " + item.msg);
        }
    }
}
