// Stand-in for the SafeDK instrumentation SDK's network bridge (an outside SDK, not rebuilt here): hands the call on to
// the WebView itself, so the page loads.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

public final class LINENetworkBridge {
    private LINENetworkBridge() {
    }

    public static void webviewLoadData(WebView webView, String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }
}
