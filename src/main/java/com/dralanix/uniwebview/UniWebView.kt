package com.dralanix.uniwebview

import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.WebSettings
import android.webkit.WebViewDatabase

/**
 * Process-wide settings and helpers of the plug-in. GlobalSetting values apply to the web views
 * created after they are set.
 */
object UniWebView {
    var defaultUserAgent: String? = null

    /** Forgets the HTTP authentication credentials stored for host and realm. */
    fun clearHttpAuthUsernamePassword(activity: Activity, host: String, realm: String) {
        WebViewDatabase.getInstance(activity).setHttpAuthUsernamePassword(host, realm, null, null)
    }

    fun isWebViewSupported(activity: Activity): Boolean =
        activity.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

    /** Unity's cache modes: 0 default, 1 no cache, 2 cache else network, 3 cache only. */
    fun cacheModeFromUnityCacheMode(mode: Int): Int = when (mode) {
        1 -> WebSettings.LOAD_NO_CACHE
        2 -> WebSettings.LOAD_CACHE_ELSE_NETWORK
        3 -> WebSettings.LOAD_CACHE_ONLY
        else -> WebSettings.LOAD_DEFAULT
    }

    object GlobalSetting {
        var allowAutoPlay = false
        var allowJavaScriptOpenWindow = false
        var allowUniversalAccessFromFileURLs = false
        @JvmField var javaScriptEnabled = true
        @JvmField var enableKeyboardAvoidance = true
        @JvmField var forwardWebConsoleToNativeOutput = false

        fun setJavaScriptEnabled(enabled: Boolean) {
            javaScriptEnabled = enabled
        }

        fun setEnableKeyboardAvoidance(enabled: Boolean) {
            enableKeyboardAvoidance = enabled
        }

        fun setForwardWebConsoleToNativeOutput(enabled: Boolean) {
            forwardWebConsoleToNativeOutput = enabled
        }
    }
}
