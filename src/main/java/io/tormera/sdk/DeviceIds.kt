package io.tormera.sdk

internal class DeviceIds {
    lateinit var advertisingId: Identifiable
    lateinit var androidId: DeviceIdProvider
    var storage: SessionId? = null
    var settings: InstallIdStore? = null
}
