/*
 * Holds four late-set identifier sources; reading one before it is assigned throws.
 */
package io.tormera.sdk

class DeviceIds {
    lateinit var advertisingId: Identifiable
    lateinit var androidId: DeviceIdProvider
    lateinit var session: SessionId
    lateinit var cookie: InstallIdStore
}
