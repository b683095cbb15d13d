/*
 * Treats a list of synchronizers as one, forwarding start, stop and release to each in list order.
 */
package io.tormera.sdk

data class DataSynchronizerGroup(
    private val synchronizers: List<Synchronizer>,
) : Synchronizer {
    override fun release() {
        synchronizers.forEach { it.release() }
    }

    override fun stop() {
        synchronizers.forEach { it.stop() }
    }

    override fun start() {
        synchronizers.forEach { it.start() }
    }
}
