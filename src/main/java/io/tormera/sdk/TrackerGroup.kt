/*
 * Fans a list of events out to several MacroProcessor trackers and gives the caller one Job to
 * await for all of them.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class TrackerGroup(
    private val trackers: List<MacroProcessor>,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher
) : MacroProcessor {
    override suspend fun enqueue(events: List<AdvertisingEvent>): Job? {
        logger.i { "Start to enqueue ${trackers.count()} trackers" }
        // A fresh scope on the dispatcher runs the enqueues, so the returned Job completes only
        // after every non-null tracker Job has joined.
        return CoroutineScope(dispatcher).launch {
            val jobs = trackers.mapNotNull { tracker -> tracker.enqueue(events) }
            jobs.joinAll()
            logger.i { "Enqueue of ${trackers.count()} trackers is completed" }
        }
    }

    /**
     * Contributes no macros and claims no URL, so this group itself expands nothing.
     */
    override fun extractMacros(objectId: String) = emptyMap<String, String>()

    override fun canHandle(url: String): Boolean {
        return false
    }
}
