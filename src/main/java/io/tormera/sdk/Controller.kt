/*
 * Wires the injected services into a single SheetController and exposes it alongside the presenter
 * it was given.
 */
package io.tormera.sdk

class Controller(
    networkMonitor: NetworkMonitor,
    rewardsManager: RewardsManager,
    repository: StorageSession,
    configProvider: ConfigProvider,
    imageLoader: ImageFetcher,
    val appSheet: AdPresenter
) {
    /**
     * Its logger is tagged with SheetController's simple class name.
     */
    val sheetController = SheetController(
        networkMonitor = networkMonitor,
        repository = repository,
        rewardsManager = rewardsManager,
        appSheet = appSheet,
        configProvider = configProvider,
        imageLoader = imageLoader,
        logger = LogTag(ClassNameUtils.simpleNameOf(SheetController::class.java))
    )
}
