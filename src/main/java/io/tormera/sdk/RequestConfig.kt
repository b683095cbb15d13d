/*
 * Describes an HTTP request and converts it to an HttpRequest: a non-null body is serialized to
 * JSON with Gson and sent as a PostRequest, otherwise a SimpleHttpRequest is built, with any
 * parameters merged into the URL's query first.
 */
package io.tormera.sdk

import android.net.Uri
import com.google.gson.Gson
import java.net.MalformedURLException
import java.net.URL

class RequestConfig(
        val url: String,
        val parameters: Map<String, String> = emptyMap(),
        val headers: Map<String, String> = emptyMap(),
        val body: Any? = null
) {
    fun toRequest(): HttpRequest {
        try {
            val finalUrl = if (parameters.isNotEmpty()) buildUrl() else url
            return if (body == null) {
                HttpRequest.SimpleHttpRequest(URL(finalUrl), headers = headers)
            } else {
                val bodyJson = Gson().toJson(body)
                HttpRequest.PostRequest(URL(finalUrl), headers = headers, bodyJson = bodyJson)
            }
        } catch (e: UnsupportedOperationException) {
            throw MalformedURLException("Unsupported: ${e.message}")
        }
    }

    fun buildUrl(): String {
        val parsedUrl = Uri.parse(url)
        val newUri = parsedUrl.buildUpon().clearQuery()

        (parsedUrl.queryParameterNames?.filterNot { paramName ->
            parameters.containsKey(paramName)
        }?.associateWith { paramName ->
            parsedUrl.getQueryParameter(paramName)
        } ?: emptyMap()).plus(parameters).forEach { (key, value) ->
            newUri.appendQueryParameter(key, value)
        }

        return newUri.build().toString()
    }
}
