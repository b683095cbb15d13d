/*
 * Supplies the device advertising ID as an Identifiable; getIdentifier returns an empty string on
 * any exception or a null ID.
 */
package io.tormera.sdk

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdProvider(
    private val context: Context,
) : Identifiable {
    override fun getIdentifier() = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        info.id.orEmpty()
    } catch (_: Exception) {
        ""
    }
}
