/*
 * Holds one analytics event with its payload, session and cookie identifiers.
 */
package io.tormera.sdk

data class AnalyticEvent(
    val id: String,
    val name: String,
    val timestamp: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String
) {
    companion object
}
