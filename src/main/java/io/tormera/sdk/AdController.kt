package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher

class AdController(
    private val logger: Logger,
    private val repository: StorageSession,
    private val appSheet: AdPresenter,
    private val ad: ShowableAd,
    private val mainDispatcher: CoroutineDispatcher
) {

    private var shown = false
}
