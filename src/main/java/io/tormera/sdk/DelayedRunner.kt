/*
 * A pausable one-shot timer that calls completion once intervalMillis of running time has passed.
 * cancel pauses it and adds the time run so far, and a later start waits only for the remainder.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DelayedRunner(
    private val intervalMillis: Long,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val completion: suspend () -> Unit
) {

    private var job: Job? = null
    private var startTime: Long = 0L
    private var elapsedTime: Long = 0L

    fun start() {
        if (job != null) return
        // Once completion has run, elapsedTime equals intervalMillis, so the timer never fires
        // again.
        if (elapsedTime >= intervalMillis) return
        startTime = System.currentTimeMillis()
        job = CoroutineScope(ioDispatcher).launch {
            // Example: with an interval of 5000, cancelling after 2000 records 2000, so the next
            // start waits 3000.
            delay(intervalMillis - elapsedTime)
            // The state is reset on the main dispatcher before completion.
            withContext(mainDispatcher) {
                job = null
                elapsedTime = intervalMillis
                completion()
            }
        }
    }

    fun cancel() {
        job?.run {
            cancel()
            job = null
            elapsedTime += System.currentTimeMillis() - startTime
        }
    }

}
