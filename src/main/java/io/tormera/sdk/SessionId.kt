/*
 * Each instance gets a random UUID string, fixed when it is constructed.
 */
package io.tormera.sdk

import java.util.UUID

class SessionId {
    val uuid: String = UUID.randomUUID().toString()
}
