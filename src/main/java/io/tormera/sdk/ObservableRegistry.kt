/*
 * Abstract store with change subscriptions keyed by item class: insertAndNotify inserts items,
 * then runs each handler whose registered class matches an inserted item.
 */
package io.tormera.sdk

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

abstract class ObservableRegistry<T> {
    data class Observer<T>(
        val type: Class<T>,
        val handler: () -> Unit,
    )

    abstract suspend fun insertAll(vararg items: T)
    abstract suspend fun clear()
    abstract suspend fun deleteAll(vararg items: T)
    abstract suspend fun deleteByIds(batch: List<String>)

    val observers = ConcurrentHashMap<String, Observer<T>>()

    /**
     * Keys each observer by a random UUID, and the returned Subscription removes that key.
     */
    fun subscribe(type: Class<T>, changed: () -> Unit): Subscription {
        val id = UUID.randomUUID().toString()
        observers[id] = Observer(type = type, handler = changed)
        return Subscription { observers.remove(id) }
    }

    /** Hands [batch] to [deleteByIds] in chunks of 500. */
    suspend fun deleteByIdsInChunks(batch: List<String>) {
        // For example, 1200 ids give calls of 500, 500 and 200, and an empty list gives no calls.
        batch.chunked(500).forEach { chunkedBatch ->
            deleteByIds(chunkedBatch)
        }
    }

    suspend fun insertAndNotify(vararg items: T) {
        insertAll(*items.copyOf())
        // insertAll still runs for an empty call, and only the notification is skipped.
        if (items.isEmpty()) return
        observers.values.forEach { observer ->
            if (items.any { it!!::class.simpleName == observer.type.simpleName }) {
                observer.handler()
            }
        }
    }
}
