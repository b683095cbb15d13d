package io.adn.sdk.internal.common.logger

import android.util.Log

/** The SDK's log, under the tag "Adn/<tag>". */
internal object Logger {
    fun d(tag: String, message: String) {
        Log.d("Adn/$tag", message)
    }

    fun e(tag: String, t: Throwable) {
        Log.e("Adn/$tag", t.message, t)
    }
}
