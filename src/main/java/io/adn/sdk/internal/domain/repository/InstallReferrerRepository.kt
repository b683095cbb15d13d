package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AttributionSource

internal interface InstallReferrerRepository {
    /** The referrer the store gave for this app's install; its referrer is null when none could be read. */
    suspend fun getInstallReferrer(): AttributionSource
}
