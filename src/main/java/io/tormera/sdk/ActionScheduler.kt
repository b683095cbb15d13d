package io.tormera.sdk

/** A store that calls back when new rows were written to it. */
interface ActionScheduler {
    fun schedule(changed: () -> Unit): Subscription
}
