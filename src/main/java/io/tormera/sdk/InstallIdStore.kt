/*
 * Loads the saved install id at construction, or generates a random UUID, stores it and uses it.
 */
package io.tormera.sdk

import java.util.UUID

class InstallIdStore(storage: KeyValueStore) {

    val installId: String = storage.get(CookieId::class.java)?.id
        ?: CookieId(UUID.randomUUID().toString()).also { cookieId ->
            CookieId::class.simpleName!!.let { key ->
                storage.put(key, cookieId)
            }
        }.id
}
