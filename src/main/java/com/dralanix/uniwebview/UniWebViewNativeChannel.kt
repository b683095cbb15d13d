package com.dralanix.uniwebview

/**
 * Implemented by the game (an AndroidJavaProxy) and registered through UniWebViewInterface.registerChannel.
 * The web view asks it synchronously: method is a UniWebViewChannelMethodItem name, parameters a JSON object,
 * and the reply a JSON object {"result": <value>}.
 */
interface UniWebViewNativeChannel {
    fun invokeChannelMethod(webViewName: String, method: String, parameters: String): String
}
