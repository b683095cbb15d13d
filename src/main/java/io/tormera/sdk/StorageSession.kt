package io.tormera.sdk

/** The SDK's repositories, all over one database. */
interface StorageSession : AdControllerProvider, RewardManagerProvider {
    fun getConfig(): AdStorage

    fun getAdvertising(): RewardStorage

    /** Deletes the rows of every repository. */
    fun initAll()
}
