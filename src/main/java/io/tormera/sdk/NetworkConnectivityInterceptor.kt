package io.tormera.sdk

import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectivityInterceptor(
    private val networkMonitor: NetworkMonitor,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val networkType = networkMonitor.getCurrentNetworkType()
        if (networkType == null) {
            // Fail fast if no network - don't attempt connection
            throw DownloadException.ConnectionException("No internet connection")
        }

        // Let OkHttp handle the actual connection
        return chain.proceed(request)
    }
}
