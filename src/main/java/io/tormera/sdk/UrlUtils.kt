/*
 * Checks whether a URL's host matches a name, with the query removed before parsing.
 */
package io.tormera.sdk

import java.net.URI

/**
 * This is a plain substring test, so "ample" matches the host "adnetwork.example".
 */
fun isHostMatch(url: String, hostNamePart: String): Boolean = URI.create(url.split("?").first())
    .host
    .contains(hostNamePart)

val String.isSdkHostUrl: Boolean
    get() = isHostOrSubdomain(this, "adnetwork.example")

private fun isHostOrSubdomain(url: String, domain: String): Boolean {
    val host = URI.create(url.split("?").first()).host.lowercase()
    // "cdn.adnetwork.example" matches, while "xadnetwork.example" does not because of the leading
    // dot.
    return host == domain || host.endsWith(".$domain")
}
