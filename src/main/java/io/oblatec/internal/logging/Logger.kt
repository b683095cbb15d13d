package io.oblatec.internal.logging

import android.util.Log

/**
 * The SDK's debug log
 */
object Logger {
    private const val TAG = "OblatecSDK"

    fun d(message: String) {
        Log.d(TAG, message)
    }
}
