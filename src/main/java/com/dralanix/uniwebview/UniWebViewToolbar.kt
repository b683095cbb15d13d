/*
 * Builds a white horizontal bar for one UniWebViewWebView, holding back and forward buttons, a
 * title and a done button. Back and forward call the web view's generalGoBack and
 * generalGoForward, so they move through a JavaScript-opened popup first when there is one. Done
 * only sends WebViewDone under the web view's name and leaves closing to the game. The other
 * setters only relabel, hide or recolour these children.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The toolbar embedded above or below a web view: back and forward act on the web view, done tells the
 * game ("WebViewDone"), and a title sits between them.
 */
class UniWebViewToolbar(context: Context, private val webView: UniWebViewWebView, private val messageSender: DefaultMessageSender) :
    LinearLayout(context) {
    val goBackButton = Button(context).apply { text = "<" }
    val goForwardButton = Button(context).apply { text = ">" }
    val titleView = TextView(context).apply { gravity = Gravity.CENTER }
    val doneButton = Button(context).apply { text = "Done" }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        goBackButton.setOnClickListener { webView.generalGoBack() }
        goForwardButton.setOnClickListener { webView.generalGoForward() }
        doneButton.setOnClickListener { messageSender.send(webView.name, "WebViewDone", "") }
        addView(goBackButton)
        addView(goForwardButton)
        // Zero width with weight 1 lets the title take all space the buttons leave, which pushes
        // done to the far end and centres the title text between the groups.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(doneButton)
    }

    /**
     * Each 0-1 channel is scaled by 255 and truncated, e.g. 0.5 gives 127; values outside 0-1 are
     * not clamped here.
     */
    private fun color(r: Float, g: Float, b: Float, a: Float) =
        Color.argb((a * 255).toInt(), (r * 255).toInt(), (g * 255).toInt(), (b * 255).toInt())

    fun setDoneButtonText(text: String) {
        doneButton.text = text
    }

    fun setGoBackButtonText(text: String) {
        goBackButton.text = text
    }

    fun setGoForwardButtonText(text: String) {
        goForwardButton.text = text
    }

    fun setNavigationButtonsShow(show: Boolean) {
        // GONE rather than INVISIBLE frees the buttons' space, so the title widens to fill it.
        val visibility = if (show) View.VISIBLE else View.GONE
        goBackButton.visibility = visibility
        goForwardButton.visibility = visibility
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /** Colour channels from 0 to 1, here and below. */
    fun setBackgroundColor(r: Float, g: Float, b: Float, a: Float) = setBackgroundColor(color(r, g, b, a))

    fun setButtonTextColor(r: Float, g: Float, b: Float, a: Float) {
        // The same colour is applied to all three buttons, so they cannot be coloured one by one.
        for (button in listOf(goBackButton, goForwardButton, doneButton)) button.setTextColor(color(r, g, b, a))
    }

    fun setTitleTextColor(r: Float, g: Float, b: Float, a: Float) = titleView.setTextColor(color(r, g, b, a))
}
