/*
 * Exception tagged with an ErrorType, each type exposing a displayName formatted from its enum
 * name.
 */
package io.tormera.sdk

class TormeraException(val type: ErrorType, message: String?) :
    Exception(message) {
    enum class ErrorType {
        INTERNAL_NETWORK_ERROR,
        UNACCEPTABLE_STATUS_CODE,
        RESPONSE_SERIALIZATION,
        MALFORMED_URL;

        val displayName: String = NameFormatter.format(name)
    }
}
