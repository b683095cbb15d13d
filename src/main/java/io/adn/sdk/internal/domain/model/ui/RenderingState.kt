package io.adn.sdk.internal.domain.model.ui

import io.adn.sdk.internal.domain.error.AdException

/** Whether a scene's asset is loading, ready, or failed. */
sealed class RenderingState {
    object Progress : RenderingState()

    object Success : RenderingState()

    data class Failure(val exception: AdException) : RenderingState()
}
