package io.adn.sdk.internal.domain.model.metrics

/** Connection types, with the value that is reported. */
enum class ConnectionType(val value: String) {
    WIFI("wifi"),
    Ethernet("ethernet"),
    Unknown("unknown"),
    Mobile2g("2g"),
    Mobile3g("3g"),
    Mobile4g("4g"),
    Mobile5g("5g"),
    MobileUnknown("mobile"),
}
