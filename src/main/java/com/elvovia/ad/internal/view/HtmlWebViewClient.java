package com.elvovia.ad.internal.view;

import android.webkit.WebViewClient;

// Keeps the pages of an HtmlWebView inside the view.
public final class HtmlWebViewClient extends WebViewClient {
}
