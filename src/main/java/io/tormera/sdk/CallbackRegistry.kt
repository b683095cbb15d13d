/*
 * Stores callbacks in a concurrent map under random UUID keys. Each register call returns a handle
 * whose unregister removes only that one entry.
 */
package io.tormera.sdk

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

abstract class CallbackRegistry<T>(
    val logger: Logger,
) {

    class Registration(
        val unregister: () -> Unit
    )

    var callbacks = ConcurrentHashMap<String, (T) -> Unit>()

    fun register(block: (T) -> Unit): Registration {
        val identifier = UUID.randomUUID().toString()
        logger.i("register - identifier = $identifier")
        callbacks[identifier] = block
        /**
         * Calling unregister twice just removes nothing.
         */
        return Registration {
            logger.i("unregister")
            callbacks.remove(identifier)
        }
    }
}
