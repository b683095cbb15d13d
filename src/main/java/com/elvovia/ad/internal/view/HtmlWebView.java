/*
 * A WebView that loads a given HTML string during construction and hides both scroll bars. On
 * Android 8.0 or later it also installs an HtmlWebViewClient.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.partials.LINENetworkBridge;

/**
 * HTMLを読み込んで表示するWebView.
 */
public final class HtmlWebView extends WebView {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public final void loadHtml(String html) {
        // Base64 encoding keeps characters such as # or % in the markup from being read as URL
        // syntax by the data load. getBytes uses the platform default charset, which is UTF-8 on
        // Android.
        LINENetworkBridge.webviewLoadData(this, Base64.encodeToString(html.getBytes(), Base64.DEFAULT), "text/html", "base64");
    }

    public final void setupWebViewClient() {
        this.setWebViewClient(new HtmlWebViewClient());
    }

    public HtmlWebView(Context context,
                String html) {
        super(context);

        // Below Android 8.0 no client is set here, so the WebView keeps its default client
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupWebViewClient();
        }

        // Loading starts during construction, so the content is requested before the view is
        // attached to any window.
        loadHtml(html);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
