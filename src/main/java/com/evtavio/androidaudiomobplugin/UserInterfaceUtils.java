/*
 * Builds and drives an ad overlay that sits on top of the current Unity activity. loadWebView
 * replaces any earlier overlay with a new full-screen FrameLayout that holds a sized, centred web
 * view, corner buttons and a countdown label; the other public methods change those views and do
 * nothing while no overlay exists. The view and icon fields are read and written only inside
 * runOnUiThread tasks, so these changes run one after another in the order they were posted.
 * Decoded icons live in their own fields, survive disposeWebView and are applied again to each new
 * overlay.
 */
package com.evtavio.androidaudiomobplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

/**
 * The ad's overlay over the game: a web view with the click-through page, and the info, skip, mute and unmute buttons
 * and the countdown. The calls come from Unity's thread; the views are built and changed on the UI thread.
 * A pressed button tells the game: UnitySendMessage(CallHandlingUtils.UNITY_GAME_OBJECT, "OnButtonClicked",
 * "info" | "skip" | "mute" | "unmute"). Until their icons are set, the buttons show their word.
 */
public class UserInterfaceUtils
{
    /** Unity's DeviceOrientation values for the two landscape orientations. */
    private static final int LANDSCAPE_LEFT = 3;
    private static final int LANDSCAPE_RIGHT = 4;

    /**
     * Null whenever no ad is on screen; every UI task checks it before touching the views below.
     */
    private FrameLayout overlay;
    private WebView webView;
    private Button infoButton;
    private Button skipButton;
    private Button muteButton;
    private Button unmuteButton;
    private TextView countdownText;
    /**
     * Not cleared by removeOverlay, so icons set once are reused by every later overlay.
     */
    private Bitmap infoIcon;
    private Bitmap skipIcon;
    private Bitmap muteIcon;
    private Bitmap unmuteIcon;

    /**
     * The web view keeps the aspect aspectViewX:aspectViewY and is centred. In portrait its width is videoRatioX of
     * the screen's width; in landscape its height is videoRatioY of the screen's height. sdkVersion ends its user agent.
     */
    public void loadWebView(String clickThroughUrl, int deviceOrientation, float aspectViewX, float aspectViewY, float videoRatioX, float videoRatioY, String sdkVersion)
    {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> {
            // Clears any earlier overlay first, so two loads in a row never stack two overlays,
            // and the old web view is destroyed.
            removeOverlay();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int width;
            int height;
            // Any orientation other than these two takes the portrait branch. Landscape example:
            // heightPixels 1080 and videoRatioY 0.5 give height 540, and aspect 16:9 gives width
            // round(540 * 16 / 9) = 960.
            if (deviceOrientation == LANDSCAPE_LEFT || deviceOrientation == LANDSCAPE_RIGHT) {
                height = Math.round(metrics.heightPixels * videoRatioY);
                width = Math.round(height * aspectViewX / aspectViewY);
            } else {
                // Portrait example: widthPixels 1080 and videoRatioX 0.9 give width 972, and
                // aspect 16:9 gives height round(972 * 9 / 16) = round(546.75) = 547.
                width = Math.round(metrics.widthPixels * videoRatioX);
                height = Math.round(width * aspectViewY / aspectViewX);
            }
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Evtavio/" + sdkVersion);
            webView.loadUrl(clickThroughUrl);

            // overlay must be assigned before addButton runs, because addButton adds each button
            // to this field.
            overlay = new FrameLayout(activity);
            overlay.addView(webView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            infoButton = addButton(activity, "Info", "info", Gravity.TOP | Gravity.START, View.VISIBLE);
            // Mute and unmute share the top-end corner and both start hidden; the show methods
            // keep at most one of them visible.
            muteButton = addButton(activity, "Mute", "mute", Gravity.TOP | Gravity.END, View.GONE);
            unmuteButton = addButton(activity, "Unmute", "unmute", Gravity.TOP | Gravity.END, View.GONE);
            skipButton = addButton(activity, "Skip", "skip", Gravity.BOTTOM | Gravity.END, View.GONE);
            countdownText = new TextView(activity);
            countdownText.setTextColor(Color.WHITE);
            countdownText.setBackgroundColor(Color.BLACK);
            countdownText.setVisibility(View.GONE);
            overlay.addView(countdownText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            // Applies icons that arrived before this overlay existed, so icons can be parsed
            // before or after loadWebView.
            applyIcons();
            activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    public void disposeWebView()
    {
        UnityPlayer.currentActivity.runOnUiThread(this::removeOverlay);
    }

    /** Each icon is an encoded image (e.g. PNG); one that is missing or does not decode leaves its button as it is. */
    public void parseInfoAndSkipAndMuteAndUnmuteButtonIcons(byte[] infoButtonIcon, byte[] skipButtonIcon, byte[] muteButtonIcon, byte[] unmuteButtonIcon)
    {
        // Decoding runs on the caller's thread; only the field updates and view changes go to the
        // UI thread.
        final Bitmap info = decode(infoButtonIcon);
        final Bitmap skip = decode(skipButtonIcon);
        final Bitmap mute = decode(muteButtonIcon);
        final Bitmap unmute = decode(unmuteButtonIcon);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // A null result, from a missing array or data BitmapFactory cannot decode, keeps the
            // previous icon.
            if (info != null) infoIcon = info;
            if (skip != null) skipIcon = skip;
            if (mute != null) muteIcon = mute;
            if (unmute != null) unmuteIcon = unmute;
            // Without an overlay, applyIcons returns at once and the icons wait for the next
            // loadWebView.
            applyIcons();
        });
    }

    public void showWebViewMuteButton()
    {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Calls made before loadWebView or after disposeWebView are dropped.
            if (overlay == null) return;
            muteButton.setVisibility(View.VISIBLE);
            unmuteButton.setVisibility(View.GONE);
        });
    }

    public void showWebViewUnmuteButton()
    {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (overlay == null) return;
            unmuteButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
        });
    }

    public void showSkipButton()
    {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (overlay != null) skipButton.setVisibility(View.VISIBLE);
        });
    }

    /** Shows the whole seconds left, rounded up. */
    public void updateCountdown(float currentTime, float totalTime)
    {
        // Example: totalTime 30 and currentTime 12.3 leave 17.7, shown as 18; a currentTime past
        // totalTime is clamped to 0.
        final int secondsLeft = (int) Math.ceil(Math.max(0f, totalTime - currentTime));
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (overlay == null) return;
            countdownText.setText(String.valueOf(secondsLeft));
            countdownText.setVisibility(View.VISIBLE);
        });
    }

    private Button addButton(Activity activity, String word, String message, int gravity, int visibility)
    {
        Button button = new Button(activity);
        button.setText(word);
        button.setVisibility(visibility);
        // Each listener captures its own message word, which is the string the game receives on a
        // click.
        button.setOnClickListener(v -> UnityPlayer.UnitySendMessage(CallHandlingUtils.UNITY_GAME_OBJECT, "OnButtonClicked", message));
        overlay.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private void applyIcons()
    {
        if (overlay == null) return;
        applyIcon(infoButton, infoIcon);
        applyIcon(skipButton, skipIcon);
        applyIcon(muteButton, muteIcon);
        applyIcon(unmuteButton, unmuteIcon);
    }

    private static void applyIcon(Button button, Bitmap icon)
    {
        if (icon == null) return;
        // The icon replaces the button's background and its word is cleared; the text is never
        // restored afterwards.
        button.setBackground(new BitmapDrawable(button.getResources(), icon));
        button.setText("");
    }

    private static Bitmap decode(byte[] bytes)
    {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void removeOverlay()
    {
        // A no-op when nothing is shown, so disposing twice, or before any load, is harmless.
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        // Destroying the web view stops its page; the old instance is not used again.
        webView.destroy();
        // Nulling the views makes every later guard see that no overlay exists; the icon fields
        // are kept.
        overlay = null;
        webView = null;
        infoButton = null;
        skipButton = null;
        muteButton = null;
        unmuteButton = null;
        countdownText = null;
    }
}
