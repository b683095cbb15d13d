package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.dralanix.uniwebview.UniWebViewContainer;
import com.dralanix.uniwebview.UniWebViewInterface;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Unity game's part of the web-view plug-in: creates a web view over its activity, loads an HTML string,
 * evaluates JavaScript and prints the messages that came back. Robolectric's WebView runs no JavaScript and
 * loads no page, so the example answers for the browser engine through its shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewExample {
    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UniWebViewInterface.prepare();
        UniWebViewInterface.init("main", 0, 0, 320, 480);
        System.out.println("[uniwebview] shown: " + UniWebViewInterface.show("main", true, 0, 0.2f, "first-show"));

        WebView webView = UniWebViewContainer.Companion.named("main").getWebView();
        ShadowWebView engine = shadowOf(webView);
        engine.performSuccessfulPageLoadClientCallbacks();
        UniWebViewInterface.loadHTMLString("main", "<h1 id='t'>Hello</h1>", "https://game.example/");
        UniWebViewInterface.load("main", "https://game.example/level1");
        UniWebViewInterface.evaluateJavaScript("main", "document.getElementById('t').textContent", "title");
        engine.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Hello\"");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[uniwebview] url=" + UniWebViewInterface.getUrl("main")
                + " alpha=" + UniWebViewInterface.getAlpha("main")
                + " userAgent=" + UniWebViewInterface.getUserAgent("main"));
        UniWebViewInterface.destroy("main");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("[uniwebview] game got " + item.msg);
        }
    }
}
