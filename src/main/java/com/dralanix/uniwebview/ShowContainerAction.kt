package com.dralanix.uniwebview

/**
 * Makes the same call as ShowContainer but drops the result, for callers that expect Unit.
 */
class ShowContainerAction(private val animated: Boolean, private val style: Int,
                    private val duration: Float, private val tag: String?) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.show(true, animated, style, duration, tag)
    }
}
