/*
 * Action that holds a target frame, duration, delay and timing function name, and returns whatever
 * the container's animateTo call returns for them.
 */
package com.dralanix.uniwebview

class AnimateToAction(private val x: Int, private val y: Int,
                      private val width: Int, private val height: Int,
                      private val duration: Float, private val delay: Float,
                      private val timingFunction: String): (UniWebViewContainer) -> Any? {
    override fun invoke(container: UniWebViewContainer): Any? {
        return container.animateTo(x, y, width, height, duration, delay, timingFunction)
    }
}
