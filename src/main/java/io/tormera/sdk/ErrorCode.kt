package io.tormera.sdk

/** Why downloaded data could not be used. */
enum class ErrorCode(val description: String) {
    INPUT_DATA_NULL_OR_ZERO_LENGTH("Input data is null or has zero length"),
    DATA_SERIALIZATION_FAILED("Data serialization failed"),
}
