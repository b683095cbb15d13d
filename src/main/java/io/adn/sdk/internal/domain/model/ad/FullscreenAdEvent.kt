package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.error.AdException

/** What a fullscreen ad tells its host while it is shown. */
sealed class FullscreenAdEvent {
    data class Displayed(val sceneId: String) : FullscreenAdEvent()

    data class Clicked(val sceneId: String, val url: String, val opened: Boolean) : FullscreenAdEvent()

    data class SceneError(val sceneId: String, val exception: AdException) : FullscreenAdEvent()

    /** The ad is over: closed by the user, or its screen went away. */
    data class Dismiss(val byUser: Boolean) : FullscreenAdEvent()
}

fun FullscreenAdEvent.Dismiss.isClosedByUser(): Boolean = byUser
