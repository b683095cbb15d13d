package com.dralanix.uniwebview

import android.util.Log

/**
 * The plug-in's log, written to logcat under the tag "UniWebView".
 */
class Logger private constructor() {
    fun verbose(message: String) {
        Log.v(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun critical(message: String) {
        Log.e(TAG, message)
    }

    companion object {
        const val TAG = "UniWebView"
        val instance = Logger()
    }
}
