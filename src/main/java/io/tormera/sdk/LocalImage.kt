/*
 * Pairs a source string with a Result holding a value or a failure.
 */
package io.tormera.sdk

data class LocalImage(val source: String, val result: Result<Any?>)
