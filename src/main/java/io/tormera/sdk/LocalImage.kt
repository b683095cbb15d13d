package io.tormera.sdk

internal data class LocalImage(val source: String, val result: Result<Any?>)
