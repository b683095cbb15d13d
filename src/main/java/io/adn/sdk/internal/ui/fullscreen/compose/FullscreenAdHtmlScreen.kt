/*
 * Shows an HTML scene. Once the scene state carries a controller, a JavaScript-enabled web view is
 * created and handed to that controller to load, with the scene controls layered above. The web
 * view client reports a finished page as displayed and a failed main-frame load as an error. A
 * navigation the user triggered by a gesture becomes a main-media click-through.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import android.annotation.SuppressLint
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.publisher.AdnClickElement

/** An HTML scene: a web view with the loaded page, displayed once the page has loaded. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun FullscreenAdHtmlScreen(sceneViewModel: FullscreenHtmlSceneViewModel) {
    val state by sceneViewModel.sceneUiState.collectAsState()
    val controller = state.asset.controller
    Box(Modifier.fillMaxSize()) {
        // Until the controller is set, only the controls are drawn. AndroidView runs the factory
        // once per composition, so each web view is loaded a single time.
        if (controller != null) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = SceneWebViewClient(sceneViewModel)
                        controller.load(this)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        SceneControls(sceneViewModel, state)
    }
}

/** A link the user taps in the page is the ad's click-through. */
private class SceneWebViewClient(private val sceneViewModel: FullscreenSceneViewModel) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        sceneViewModel.onDisplayed()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Failures of subresources such as images or scripts are ignored; only a failed main
        // document counts as a scene error.
        if (request.isForMainFrame) sceneViewModel.onError(error.description.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Navigations without a user gesture load in the web view as usual. A tapped link is
        // consumed and reported as a click-through with no position.
        if (!request.hasGesture()) return false
        sceneViewModel.onClickThrough(AdnClickElement.MainMedia, null, true)
        return true
    }
}
