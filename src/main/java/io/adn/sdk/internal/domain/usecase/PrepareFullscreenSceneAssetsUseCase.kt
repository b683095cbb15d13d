/*
 * Turns each fullscreen scene into a SceneAsset, fetching files through FullscreenSceneLoader.
 * Images and non-streamed videos become local file paths, and fromCache tells whether the file was
 * there before the call. A streamed video keeps its URL. HTML is downloaded and pointed at by a
 * file URI, left for the web view to load, or passed inline. clearSceneAssets removes the stored
 * files, so the same URL downloads again on its next load.
 */
package io.adn.sdk.internal.domain.usecase

import android.app.Activity
import android.net.Uri
import io.adn.sdk.internal.data.repository.FullscreenSceneLoader
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.HtmlController
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads each scene's asset from its URL into a file; a streamed video keeps its URL. */
internal class PrepareFullscreenSceneAssetsUseCase(
    private val sceneLoader: FullscreenSceneLoader,
) {
    /**
     * Downloads run on the IO dispatcher, so the caller may be on the main thread.
     */
    suspend fun loadSceneAsset(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset> =
        withContext(Dispatchers.IO) {
            // A failed download or rename comes back as a failed Result instead of a throw.
            runCatching {
                when (scene) {
                    is FullscreenAdScene.Image -> SceneAsset.Image(local(scene.imageUrl))
                    is FullscreenAdScene.Video ->
                        SceneAsset.Video(if (scene.streaming) FileResource.Streaming(scene.url) else local(scene.url))
                    is FullscreenAdScene.Html -> SceneAsset.Html(
                        when (val content = scene.content) {
                            is HtmlContent.Downloadable ->
                                HtmlController(url = Uri.fromFile(sceneLoader.load(content.url)).toString())
                            is HtmlContent.NonDownloadable -> HtmlController(url = content.url)
                            is HtmlContent.Embedded -> HtmlController(html = content.content)
                        }
                    )
                }
            }
        }

    /** The icon's file path, or null when it can't be had; the caller runs it off the main thread. */
    fun loadPromotedAppAsset(promotedApp: AdPromotedApp): String? =
        runCatching { sceneLoader.load(promotedApp.iconUrl).path }.getOrNull()

    /**
     * Streamed videos, non-downloadable and embedded HTML have no stored file of their own, but
     * deleting a missing file does no harm.
     */
    fun clearSceneAssets(scene: FullscreenAdScene) {
        when (scene) {
            is FullscreenAdScene.Image -> sceneLoader.delete(scene.imageUrl)
            is FullscreenAdScene.Video -> sceneLoader.delete(scene.url)
            is FullscreenAdScene.Html -> (scene.content as? HtmlContent.Downloadable)?.let { sceneLoader.delete(it.url) }
        }
    }

    private fun local(url: String): FileResource.Local {
        // Checked before load, because afterwards the file would always exist and fromCache would
        // always be true.
        val cached = sceneLoader.isCached(url)
        return FileResource.Local(sceneLoader.load(url).path, fromCache = cached)
    }
}
