package com.dralanix.uniwebview

import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * One web view laid over the game's activity at a frame, found by its name. It is created hidden;
 * show and hide may fade it and slide it in from or out to an edge. It holds the web view's toolbar
 * (hidden until asked for), its loading spinner and its snapshots.
 */
class UniWebViewContainer(val activity: Activity, val name: String, private val messageSender: DefaultMessageSender) {
    val layout = ContainerLayout(activity)
    val webView = UniWebViewWebView(activity, name, messageSender)
    val toolbar = UniWebViewToolbar(activity, webView, messageSender)
    private val webFrame = FrameLayout(activity)
    private val handler = Handler(Looper.getMainLooper())
    private val frame = Rect()
    private var containerAlpha = 1f
    private var userInteractionEnabled = true
    private var transparencyClickingThroughEnabled = false
    private var progressDialog: ProgressDialog? = null
    private var loadingText = "Loading..."
    private var showLoadingDialogWhileLoading = false
    private var spinnerShownManually = false
    var allowUserDismissSpinnerByGesture = true
    private var nextSnapshotRect: Rect? = null
    private var renderingFile: File? = null
    private val renderFrame = object : Runnable {
        override fun run() {
            val file = renderingFile ?: return
            try {
                writeSnapshot(file, null)
            } catch (e: Exception) {
                Logger.instance.critical("Snapshot for rendering failed: ${e.message}")
            }
            handler.postDelayed(this, RENDER_INTERVAL_MILLIS)
        }
    }

    val alpha: Float
        get() = containerAlpha

    init {
        layout.orientation = LinearLayout.VERTICAL
        webFrame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout.addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(webFrame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        toolbar.visibility = View.GONE
        layout.visibility = View.INVISIBLE
        webView.onPageLoading = { started ->
            if (!started) dismissProgressDialog(false) else if (showLoadingDialogWhileLoading) showProgressDialog(false)
        }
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
        stopSnapshotForRendering()
        progressDialog?.dismiss()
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

    fun setEmbeddedToolbarOnTop(onTop: Boolean) {
        layout.removeView(toolbar)
        layout.addView(toolbar, if (onTop) 0 else 1)
    }

    fun setEmbeddedToolbarShow(show: Boolean) {
        toolbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the loading spinner: manually (by the game) or while a page loads. A spinner the game showed
     * stays when the page finishes; the game dismisses it, or the player when gestures may.
     */
    fun showProgressDialog(manually: Boolean) {
        if (manually) spinnerShownManually = true
        val dialog = progressDialog ?: ProgressDialog(activity).also { progressDialog = it }
        dialog.setMessage(loadingText)
        dialog.setCancelable(allowUserDismissSpinnerByGesture)
        dialog.setCanceledOnTouchOutside(allowUserDismissSpinnerByGesture)
        dialog.setOnCancelListener { spinnerShownManually = false }
        dialog.show()
    }

    fun dismissProgressDialog(manually: Boolean) {
        if (!manually && spinnerShownManually) return
        spinnerShownManually = false
        progressDialog?.dismiss()
    }

    fun setLoadingText(text: String) {
        loadingText = text
        progressDialog?.setMessage(text)
    }

    fun setShowLoadingDialogWhileLoading(enabled: Boolean) {
        showLoadingDialogWhileLoading = enabled
    }

    private fun writeSnapshot(file: File, rect: Rect?) {
        // The web view's frame: the web view with a page it opened laid over it.
        val full = Bitmap.createBitmap(webFrame.width, webFrame.height, Bitmap.Config.ARGB_8888)
        webFrame.draw(Canvas(full))
        val bitmap = if (rect == null) full else Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height())
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Writes the web view as a PNG file of that name in the cache folder; the game hears its path. */
    fun captureSnapshot(fileName: String) {
        val rect = nextSnapshotRect
        nextSnapshotRect = null
        val file = File(activity.cacheDir, fileName)
        try {
            writeSnapshot(file, rect)
            messageSender.send(name, "CaptureSnapshotFinished", file.absolutePath)
        } catch (e: Exception) {
            messageSender.send(name, "CaptureSnapshotFinished", e.message ?: "", resultCode = "-1")
        }
    }

    /** The next snapshot takes only this part of the web view. */
    fun snapshotForNext(rect: Rect) {
        nextSnapshotRect = rect
    }

    /** Until stopped, the web view is written to filePath every frame interval, for the game to render it. */
    fun startSnapshotForRendering(filePath: String) {
        renderingFile = File(filePath)
        handler.removeCallbacks(renderFrame)
        handler.post(renderFrame)
    }

    fun stopSnapshotForRendering() {
        renderingFile = null
        handler.removeCallbacks(renderFrame)
    }

    /** Touches go on to the game when interaction is off, or when they land on a transparent pixel and click-through is on. */
    inner class ContainerLayout(context: Context) : LinearLayout(context) {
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
        private const val RENDER_INTERVAL_MILLIS = 100L
        private val containers = HashMap<String, UniWebViewContainer>()

        fun named(name: String): UniWebViewContainer? = containers[name]
    }
}
