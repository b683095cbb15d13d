/*
 * Builds a named web view container over Unity's current activity and places it at the given frame
 * each time the action is invoked.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class CreateContainerAction(val name: String,
                            val frameX: Int,
                            val frameY: Int,
                            val frameWidth: Int,
                            val frameHeight: Int) : () -> Unit {
    override fun invoke() {
        val container = UniWebViewContainer(UnityPlayer.currentActivity, this.name, DefaultMessageSender())
        // Replaces any container already registered under this name and attaches this one with a
        // zero-sized frame, which setFrame then gives its position and size.
        container.add()
        container.setFrame(this.frameX, this.frameY, this.frameWidth, this.frameHeight)
    }
}
