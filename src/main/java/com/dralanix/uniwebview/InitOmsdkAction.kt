/*
 * Deferred call that starts the shared OMID manager with the current Unity activity, the JSON
 * settings and the service script.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

internal class InitOmsdkAction(
    val jsonSettings: String,
    val omidJSServiceContent: String
) : () -> Unit {
    override fun invoke() {
        OMIDAdsManager.instance.initializeOMSDK(UnityPlayer.currentActivity, jsonSettings, omidJSServiceContent)
    }
}
