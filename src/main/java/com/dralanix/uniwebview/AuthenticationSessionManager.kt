/*
 * Keeps one process-wide registry of authentication sessions keyed by name, so later calls can
 * look a session up, replace it or drop it.
 */
package com.dralanix.uniwebview

internal class AuthenticationSessionManager private constructor() {
    private val sessions = hashMapOf<String, UniWebViewAuthenticationSession>()

    fun getUniWebViewAuthenticationSession(name: String): UniWebViewAuthenticationSession? = sessions[name]

    fun remove(name: String) {
        Logger.instance.debug("Removing auth session from manager: $name")
        sessions.remove(name)
    }

    /**
     * Storing under a name already in use replaces the earlier session; looking up an unknown name
     * returns null.
     */
    fun set(session: UniWebViewAuthenticationSession, name: String) {
        Logger.instance.debug("Adding auth session to manager: $name")
        sessions[name] = session
    }

    companion object {
        val instance = AuthenticationSessionManager()
    }
}
