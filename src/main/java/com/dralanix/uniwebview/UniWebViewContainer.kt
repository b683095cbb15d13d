package com.dralanix.uniwebview

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import java.util.UUID

/**
 * One web view laid over the game's activity at a frame, found by its name. It is created hidden;
 * show and hide may fade it and slide it in from or out to an edge.
 */
class UniWebViewContainer(val activity: Activity, val name: String, private val messageSender: DefaultMessageSender) {
    val layout = ContainerLayout(activity)
    val webView = UniWebViewWebView(activity, name, messageSender)
    private val frame = Rect()
    private var containerAlpha = 1f
    private var userInteractionEnabled = true
    private var transparencyClickingThroughEnabled = false

    val alpha: Float
        get() = containerAlpha

    init {
        layout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout.visibility = View.INVISIBLE
    }

    /** Lays the container over the activity and registers it under its name, replacing one of the same name. */
    fun add() {
        containers[name]?.remove()
        containers[name] = this
        if (UniWebView.GlobalSetting.enableKeyboardAvoidance) {
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        activity.addContentView(layout, frameLayoutParams())
    }

    fun remove() {
        if (containers[name] === this) containers.remove(name)
        layout.animate().cancel()
        (layout.parent as? ViewGroup)?.removeView(layout)
        webView.destroy()
    }

    private fun frameLayoutParams() = FrameLayout.LayoutParams(frame.width(), frame.height()).apply {
        leftMargin = frame.left
        topMargin = frame.top
    }

    fun setFrame(x: Int, y: Int, width: Int, height: Int) {
        frame.set(x, y, x + width, y + height)
        layout.layoutParams = frameLayoutParams()
    }

    fun setPosition(x: Int, y: Int) = setFrame(x, y, frame.width(), frame.height())

    fun setSize(width: Int, height: Int) = setFrame(frame.left, frame.top, width, height)

    /** Moves and resizes the container to the frame over duration seconds, after delay seconds. */
    fun animateTo(x: Int, y: Int, width: Int, height: Int, duration: Float, delay: Float, timingFunction: String): Boolean {
        val from = Rect(frame)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = (duration * 1000).toLong()
        animator.startDelay = (delay * 1000).toLong()
        animator.interpolator = when (timingFunction) {
            "linear" -> LinearInterpolator()
            "easeIn" -> AccelerateInterpolator()
            "easeOut" -> DecelerateInterpolator()
            else -> AccelerateDecelerateInterpolator()
        }
        animator.addUpdateListener {
            val f = it.animatedValue as Float
            fun step(a: Int, b: Int) = (a + (b - a) * f).toInt()
            setFrame(step(from.left, x), step(from.top, y), step(from.width(), width), step(from.height(), height))
        }
        animator.start()
        return true
    }

    /**
     * Shows (show true) or hides the container. fade animates its alpha, edge (0 none, 1 top, 2 left,
     * 3 bottom, 4 right) the side it slides from or to. The game hears "ShowTransitionFinished" or
     * "HideTransitionFinished" under the returned identifier when it is done.
     */
    fun show(show: Boolean, fade: Boolean, edge: Int, duration: Float, identifier: String?): String {
        val id = identifier ?: UUID.randomUUID().toString()
        val method = if (show) "ShowTransitionFinished" else "HideTransitionFinished"
        val finish = {
            layout.visibility = if (show) View.VISIBLE else View.INVISIBLE
            layout.alpha = containerAlpha
            layout.translationX = 0f
            layout.translationY = 0f
            messageSender.send(name, method, "", id)
        }
        layout.animate().cancel()
        if ((!fade && edge == 0) || duration <= 0f) {
            finish()
            return id
        }
        val parent = layout.parent as? View
        val (dx, dy) = when (edge) {
            1 -> 0f to -frame.bottom.toFloat()
            2 -> -frame.right.toFloat() to 0f
            3 -> 0f to ((parent?.height ?: frame.bottom) - frame.top).toFloat()
            4 -> ((parent?.width ?: frame.right) - frame.left).toFloat() to 0f
            else -> 0f to 0f
        }
        val animation = layout.animate().setDuration((duration * 1000).toLong()).withEndAction(finish)
        if (show) {
            layout.visibility = View.VISIBLE
            layout.alpha = if (fade) 0f else containerAlpha
            layout.translationX = dx
            layout.translationY = dy
            animation.alpha(containerAlpha).translationX(0f).translationY(0f)
        } else {
            animation.alpha(if (fade) 0f else containerAlpha).translationX(dx).translationY(dy)
        }
        animation.start()
        return id
    }

    fun setAlpha(alpha: Float) {
        containerAlpha = alpha
        layout.alpha = alpha
    }

    /** Colour channels from 0 to 1. */
    fun setBackgroundColor(r: Float, g: Float, b: Float, a: Float) {
        webView.setBackgroundColor(Color.argb((a * 255).toInt(), (r * 255).toInt(), (g * 255).toInt(), (b * 255).toInt()))
    }

    fun setUserInteractionEnabled(enabled: Boolean) {
        userInteractionEnabled = enabled
    }

    fun setTransparencyClickingThroughEnabled(enabled: Boolean) {
        transparencyClickingThroughEnabled = enabled
    }

    /** Touches go on to the game when interaction is off, or when they land on a transparent pixel and click-through is on. */
    inner class ContainerLayout(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            if (!userInteractionEnabled) return false
            if (transparencyClickingThroughEnabled && isTransparentAt(event.x, event.y)) return false
            return super.dispatchTouchEvent(event)
        }

        private fun isTransparentAt(x: Float, y: Float): Boolean {
            val pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(pixel)
            canvas.translate(-x, -y)
            draw(canvas)
            return Color.alpha(pixel.getPixel(0, 0)) == 0
        }
    }

    companion object {
        private val containers = HashMap<String, UniWebViewContainer>()

        fun named(name: String): UniWebViewContainer? = containers[name]
    }
}
