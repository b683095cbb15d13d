package io.adn.sdk.internal.common.utils

/** Runs a block at most once per key. */
internal class OnceExecutor<K> {
    private val done = mutableSetOf<K>()

    fun runOnce(key: K, block: () -> Unit) {
        if (synchronized(done) { done.add(key) }) block()
    }

    fun hasRun(key: K): Boolean = synchronized(done) { key in done }
}
