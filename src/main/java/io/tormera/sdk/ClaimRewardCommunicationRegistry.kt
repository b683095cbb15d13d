/*
 * A process-wide registry that maps string ids to claim-reward communication objects. resolve
 * reads the id from the intent extra CLAIM_REWARD_ID_INTENT_KEY and returns the matching entry.
 * remove deletes an entry using the communication's own id.
 */
package io.tormera.sdk

import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

object ClaimRewardCommunicationRegistry {
    val logger = LogTag(ClassNameUtils.simpleNameOf(ClaimRewardCommunicationRegistry::class.java))
    /**
     * A concurrent map, so threads can register, look up and remove entries without extra locking.
     */
    val communications = ConcurrentHashMap<String, ClaimRewardActivityCommunication>()

    val lookup = ClaimRewardCommunicationLookup()

    class ClaimRewardCommunicationLookup() {
        @Throws(IllegalStateException::class)
        fun resolve(intent: Intent): ClaimRewardActivityCommunication {
            // A missing extra and an unknown id both end in IllegalStateException, never in a null
            // result.
            val id = intent.getStringExtra("CLAIM_REWARD_ID_INTENT_KEY")
                ?: throw IllegalStateException("Claim reward communication id null")
            logger.d(this@ClaimRewardCommunicationRegistry) { "find communication, id = $id" }
            return communications[id] ?: throw IllegalStateException("Communication for claim reward null")
        }

        fun remove(communication: ClaimRewardActivityCommunication) {
            logger.d(this@ClaimRewardCommunicationRegistry) { "removeCommunication - id = ${communication.id}" }
            communications.remove(communication.id)
        }
    }
}
