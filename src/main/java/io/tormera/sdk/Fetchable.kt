/*
 * A suspending source that returns all its items of type T as one list.
 */
package io.tormera.sdk

interface Fetchable<T> {
    suspend fun fetchAll(): List<@JvmSuppressWildcards T>
}
