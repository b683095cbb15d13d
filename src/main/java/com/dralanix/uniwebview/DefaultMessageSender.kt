package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * Sends the plug-in's events to the game: one UnitySendMessage to the static listener, with the method
 * named after the event and a JSON payload {"name", "identifier", "resultCode", "data"}.
 */
class DefaultMessageSender {
    fun send(name: String, method: String, data: String, identifier: String = "", resultCode: String = "0") {
        val payload = JSONObject()
            .put("name", name)
            .put("identifier", identifier)
            .put("resultCode", resultCode)
            .put("data", data)
        UnityPlayer.UnitySendMessage(LISTENER, method, payload.toString())
    }

    companion object {
        const val LISTENER = "UniWebViewAndroidStaticListener"
    }
}
