package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.publisher.AdnClickElement

/** A diagnostic event under construction: its name and the properties gathered for it. */
sealed class DiagnosticEventBuilder(val name: String, scene: FullscreenAdScene) {
    val properties: MutableMap<String, Any?> =
        mutableMapOf("scene_id" to scene.id, "scene_type" to scene.creativeAnalyticsType())

    override fun toString(): String = "$name$properties"

    /** The showing of one scene, from its start to its close. */
    class FullscreenSceneShow(scene: FullscreenAdScene) : DiagnosticEventBuilder("fullscreen_scene_show", scene) {
        fun updateBufferingPosition(positionSec: Double) {
            properties["buffering_position"] = positionSec
        }

        fun updateAutoCloseProperty(autoClose: Boolean) {
            properties["auto_close"] = autoClose
        }
    }

    /** A click on a scene. */
    class FullscreenAdClick(scene: FullscreenAdScene) : DiagnosticEventBuilder("fullscreen_ad_click", scene) {
        fun updateProperties(element: AdnClickElement, isClickthrough: Boolean) {
            properties["element"] = element.toString()
            properties["clickthrough"] = isClickthrough
        }
    }
}
