/*
 * An ad failure carrying its AdError; the message defaults to the error's name.
 */
package io.adn.sdk.internal.domain.error

class AdException(val error: AdError, message: String? = null) : Exception(message ?: error.name)
