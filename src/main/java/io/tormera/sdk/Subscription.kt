/*
 * Wraps a callback in a mutable property, so the block it holds can be swapped after creation.
 */
package io.tormera.sdk

class Subscription(
    var block: () -> Unit
)
