package io.adn.sdk.internal.domain.model.ad

import android.webkit.WebView

/** A scene's loaded asset. */
sealed class SceneAsset {
    data class Html(val controller: HtmlController) : SceneAsset()

    data class Image(val resource: FileResource.Local) : SceneAsset()

    data class Video(val resource: FileResource) : SceneAsset()
}

/** A file in the SDK's cache, or a URL that the player streams. */
sealed class FileResource {
    abstract val fromCache: Boolean

    data class Local(val filePath: String, override val fromCache: Boolean = false) : FileResource()

    data class Streaming(val url: String) : FileResource() {
        override val fromCache: Boolean get() = false
    }
}

/** Loads an HTML scene's page into a web view: from [url], or [html] held in the ad. */
data class HtmlController(val url: String? = null, val html: String? = null) {
    fun load(webView: WebView) {
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else if (url != null) {
            webView.loadUrl(url)
        }
    }
}
