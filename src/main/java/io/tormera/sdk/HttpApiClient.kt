/*
 * Turns an HttpRequest into an OkHttp request, runs it and returns the response body as either a
 * byte stream or a string. Both public methods go through executeRequest. A POST request gets a
 * JSON body, and any other request is sent as GET. A non-success status, a missing body and I/O
 * failures are each turned into a DownloadException. Connection errors get a short message that
 * names a known failure when one matches.
 */
package io.tormera.sdk

import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

class HttpApiClient(
    networkMonitor: NetworkMonitor,
    private val logger: Logger,
    private val httpClient: OkHttpClient
) :
    ContentDownloader {

    override suspend fun openStream(request: HttpRequest): InputStream {
        logger.debug("makeFileRequest - url = ${request.url}")
        // The caller owns the stream and must close it to release the underlying response.
        return executeRequest(request).byteStream()
    }

    override suspend fun readText(request: HttpRequest): String {
        logger.debug("makeRequest - url = ${request.url}")
        // string() reads the whole body into memory and closes it.
        return executeRequest(request).string()
    }

    private suspend fun executeRequest(request: HttpRequest): ResponseBody {
        logger.debug("createRequest - headers = ${request.headers}")
        val requestBuilder = Request.Builder()
            .headers(request.headers.toHeaders())
            .url(request.url)
        if(request is HttpRequest.PostRequest) {
            logger.debug("createRequest - body = ${request.bodyJson}")
            requestBuilder.post(request.bodyJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
        }
        val resolvedRequest = requestBuilder.build()

        return try {
            // execute() blocks the calling thread. This function does not switch dispatchers, so
            // the caller chooses the thread.
            val response = httpClient.newCall(resolvedRequest).execute()
            if (!response.isSuccessful) {
                logger.debug("execute - not successful, statusCode = ${response.code}")
                // The body is closed before throwing so the connection is not leaked.
                response.body?.close()
                throw DownloadException.HttpStatusException(response.code)
            }

            val data = response.body
            if (data == null) {
                logger.debug("execute - success (no data)")
                throw DownloadException.InputDataException(ErrorCode.INPUT_DATA_NULL_OR_ZERO_LENGTH, null)
            }

            data
        } catch (e: InterruptedIOException) {
            logger.debug("execute - exception (timeout)")
            throw DownloadException.ConnectionException(
                buildErrorMessage(
                    e,
                    "Connection timed out",
                    listOf("Failed to connect to gateway.backend.example")
                )
            )
        } catch (e: IOException) {
            logger.debug("execute - exception (internet)")
            throw DownloadException.ConnectionException(
                buildErrorMessage(
                    e, "IOException", listOf(
                        "Unable to resolve host \"gateway.backend.example\"",
                        "Failed to connect to gateway.backend.example",
                        "SSL handshake aborted",
                        "Failure in SSL library, usually a protocol error error:10000458:SSL routines:OPENSSL_internal:TLSV1_ALERT_UNRECOGNIZED_NAME"
                    )
                )
            )
        }
    }
    private fun buildErrorMessage(
        e: Exception,
        defaultMessage: String,
        knownErrors: List<String>
    ): String {
        // An exception with no message yields only the default text, for example "Connection timed
        // out".
        val errorMessage = e.message?.lowercase() ?: return defaultMessage

        // The match is a case-insensitive substring test, and the first listed entry that matches
        // wins. For example, "Unable to resolve host "gateway.backend.example": No address" gives
        // "IOException: Unable to resolve host "gateway.backend.example"", while a message that
        // matches nothing is appended unchanged.
        val knownError = knownErrors.find { errorMessage.contains(it.lowercase()) }
        return "$defaultMessage: ${knownError ?: e.message}"
    }
}
