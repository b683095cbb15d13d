package io.tormera.sdk

import android.util.Log

/**
 * The SDK's logger. Every call form that the SDK uses has a default body writing to Logcat under
 * [logTag], so an implementation only names its tag.
 */
interface Logger {
    val logTag: String get() = "Tormera"

    fun log(message: String) {
        Log.d(logTag, message)
    }

    fun d() = log("")
    fun d(message: String) = log(message)
    fun d(message: () -> Any?) = log(message().toString())
    fun d(source: Any, message: () -> Any?) = log("${source::class.java.simpleName}: ${message()}")
    fun d(tag: Any, message: String) = log("$tag: $message")
    fun d(tag: Any, message: String, error: Throwable) = log("$tag: $message: $error")
    fun v(message: String) = log(message)
    fun i(message: String) = log(message)
    fun i(message: () -> Any?) = log(message().toString())
    fun e(message: String) = Log.e(logTag, message).let { }
    fun debug(message: String) = log(message)
    fun info(message: String) = log(message)
    fun info(message: () -> Any?) = log(message().toString())
    fun error(message: String) = e(message)
}
