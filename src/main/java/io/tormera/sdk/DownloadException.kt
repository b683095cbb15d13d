/*
 * Download failures split into HTTP status, input data and connection errors. Each one carries its
 * message to Exception.
 */
package io.tormera.sdk

sealed class DownloadException(
    override val message: String?,
) : Exception(message) {
    class HttpStatusException(
        status: Int,
    ) : DownloadException(message = status.toString())

    class InputDataException(
        reason: ErrorCode,
        message: String?,
    ) : DownloadException(
        message =
            "${reason.description}${
                message?.let {
                    ": $it"
                } ?: ""
            }",
    )

    class ConnectionException(
        message: String?,
    ) : DownloadException(
        message = message,
    )
}
