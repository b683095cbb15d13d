/*
 * Adds the monitor as an observer of its lifecycle owner only on the first start call, because
 * getAndSet on the running flag turns every later call into a no-op.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

class AppStateObserverStarter(
    private val monitor: AppStateMonitor,
) {
    fun start() {
        if (monitor.running.getAndSet(true)) return

        monitor.lifecycleOwner.lifecycle.addObserver(monitor)
    }
}
