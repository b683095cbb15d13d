/*
 * Describes an outgoing request as a URL plus headers. The POST variant also carries a JSON body
 * string.
 */
package io.tormera.sdk

import java.net.URL

sealed class HttpRequest(val url: URL, val headers: Map<String, String>) {
    class SimpleHttpRequest(url: URL, headers: Map<String, String>) : HttpRequest(url, headers)
    class PostRequest(url: URL, headers: Map<String, String>, val bodyJson: String) : HttpRequest(url, headers)
}
