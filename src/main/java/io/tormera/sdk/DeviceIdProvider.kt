/*
 * Reads the device's Settings.Secure ANDROID_ID string through the given context's content
 * resolver.
 */
package io.tormera.sdk

import android.content.Context
import android.provider.Settings

class DeviceIdProvider(private val context: Context) {
    fun getAndroidId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
