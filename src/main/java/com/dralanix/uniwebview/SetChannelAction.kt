/*
 * Deferred call that hands a native channel to the given companion's setChannel.
 */
package com.dralanix.uniwebview

internal class SetChannelAction(
    val companion: UniWebViewInterface.Companion,
    val channel: UniWebViewNativeChannel
) : () -> Unit {
    override fun invoke() {
        companion.setChannel(channel)
    }
}
