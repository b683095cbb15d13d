package io.tormera.sdk

/** A store that calls back when new rows were written to it. */
interface ChangeNotifier {
    fun subscribe(changed: () -> Unit): Subscription
}
