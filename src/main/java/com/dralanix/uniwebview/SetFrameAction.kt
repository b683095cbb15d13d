/*
 * Action that stores a frame's position and size and passes them to the container's setFrame when
 * invoked.
 */
package com.dralanix.uniwebview

class SetFrameAction(val frameX: Int, val frameY: Int, val frameWidth: Int, val frameHeight: Int)
    : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setFrame(frameX, frameY, frameWidth, frameHeight)
    }
}
