/*
 * A process-wide registry that maps string ids to ad activity communication objects. Lookup reads
 * the id from the AD_ACTIVITY_ID_INTENT_KEY intent extra and returns the stored entry. This lookup
 * only reads the concurrent map and never removes entries.
 */
package io.tormera.sdk

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

object CommunicationRegistry {
    private val logger = LogTag(ClassNameUtils.simpleNameOf(CommunicationRegistry::class.java))
    val communications = ConcurrentHashMap<String, AdActivityCommunication>()

    val lookup = AdCommunicationLookup()

    class AdCommunicationLookup() {
        @Throws(IllegalStateException::class)
        fun resolve(intent: Intent): AdActivityCommunication {
            // A missing extra and an unregistered id both throw IllegalStateException.
            val id = intent.getStringExtra("AD_ACTIVITY_ID_INTENT_KEY")
                ?: throw IllegalStateException("Ad activity communication id null")
            logger.d(this@CommunicationRegistry) { "find communication, id = $id" }
            return communications[id] ?: throw IllegalStateException("Communication for ad null")
        }
    }
}
