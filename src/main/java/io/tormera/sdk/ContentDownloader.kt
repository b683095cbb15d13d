/*
 * Suspending contract that turns an HttpRequest into an InputStream or a String; both methods
 * declare DownloadException.
 */
package io.tormera.sdk

import java.io.InputStream

interface ContentDownloader {
    @Throws(DownloadException::class)
    suspend fun openStream(request: HttpRequest): InputStream

    @Throws(DownloadException::class)
    suspend fun readText(request: HttpRequest): String
}
