package io.tormera.sdk

data class DataSynchronizerGroup(
    private val synchronizers: List<AdLifecycleListener>,
) : AdLifecycleListener {
    override fun onPrepared() {
        synchronizers.forEach { it.onPrepared() }
    }

    override fun onStarted() {
        synchronizers.forEach { it.onStarted() }
    }

    override fun onFinished() {
        synchronizers.forEach { it.onFinished() }
    }
}
