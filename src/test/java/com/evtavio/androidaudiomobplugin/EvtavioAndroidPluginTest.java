/*
 * Drives EvtavioAndroidPlugin the way the game does, through its public calls, with Robolectric
 * standing in for the Android services it reads and writes. Each test builds a fresh Activity,
 * publishes it as UnityPlayer.currentActivity and then makes a new plugin; every test but one
 * calls initializeAndroidPlugin first, and that one checks what the guarded calls answer without
 * it. Effects are read back from Robolectric shadows of audio, telephony and connectivity. They
 * are also read from the overlay views the plugin adds to the Activity's content view, and from
 * the log, where messages to the game and OMID session events are recorded under their own tags.
 */
package com.evtavio.androidaudiomobplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.LocaleList;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The audio plug-in as the Unity game drives it: one EvtavioAndroidPlugin over the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class EvtavioAndroidPluginTest {
    private Application app;
    private Activity game;
    private EvtavioAndroidPlugin plugin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the plugin is constructed; the overlay tests then find the plugin's views in
        // this Activity's content view.
        UnityPlayer.currentActivity = game;
        plugin = new EvtavioAndroidPlugin();
    }

    /**
     * Runs everything queued on the main looper, such as work the plugin posts there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Messages sent to the game are read back from the log under UnityPlayer.TAG, in logging
     * order, as text like "EvtavioAndroidListener.OnPhoneStateChanged(RINGING)".
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
        return messages;
    }

    /**
     * OMID session events are read the same way from the "OMID" tag, oldest first.
     */
    private static List<String> omidEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMID")) events.add(item.msg);
        return events;
    }

    @Test
    public void initialiseRegistersPhoneStateReceiverAndCachesUserAgent() {
        plugin.initializeAndroidPlugin();
        boolean registered = false;
        // Looks for a CallHandlingUtils receiver whose filter listens for phone state changes; |=
        // keeps the flag true once any receiver matches.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof CallHandlingUtils
                    && w.intentFilter.hasAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }
        assertTrue(registered);
        // Until the main looper runs, getUserAgent does not return the WebView default; the cached
        // value appears only after idle(), so the caching is posted work.
        assertNotEquals(WebSettings.getDefaultUserAgent(app), plugin.getUserAgent());
        idle();
        assertEquals(WebSettings.getDefaultUserAgent(app), plugin.getUserAgent());
    }

    @Test
    public void audioVolumeFocusHeadphonesAndPhoneCalls() {
        plugin.initializeAndroidPlugin();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half of the music stream's maximum is rounded to a whole step: with a maximum of 15,
        // Math.round(7.5) = 8.
        plugin.setVolume(0.5f);
        assertEquals(Math.round(0.5f * max), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Reading back turns the integer step into a fraction, so it may be off by up to one step,
        // 1/max: 8/15 ≈ 0.533 is within 1/15 of 0.5.
        assertEquals(0.5f, plugin.getVolume(), 1f / max);

        ShadowAudioManager shadowAudio = shadowOf(audioManager);
        // The focus request must be transient, and abandoning must hand back the same listener
        // that requested it.
        plugin.requestAudioFocus();
        ShadowAudioManager.AudioFocusRequest request = shadowAudio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);
        plugin.abandonAudioFocus();
        assertEquals(request.listener, shadowAudio.getLastAbandonedAudioFocusListener());

        // No output devices are set at first; adding one wired-headphones output makes the check
        // true.
        assertFalse(plugin.areHeadphonesConnected());
        shadowAudio.setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        assertTrue(plugin.areHeadphonesConnected());

        // A ringing phone-state broadcast reaches the registered receiver, which, once the looper
        // runs, forwards the state name to the game.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(unityMessages().contains("EvtavioAndroidListener.OnPhoneStateChanged(RINGING)"));
    }

    @Test
    public void deviceAndIdentity() throws InterruptedException {
        plugin.initializeAndroidPlugin();
        // The advertising id is fetched off the calling thread; the loop polls the completion flag
        // every 50 ms for at most 5 s (100 × 50 ms).
        plugin.fetchAdvertisingIdAsync();
        for (int i = 0; i < 100 && !plugin.getAdvertisingIdFetchCompleted(); i++) Thread.sleep(50);
        // No Play services here: the fetch completes with no id.
        assertTrue(plugin.getAdvertisingIdFetchCompleted());
        assertEquals("", plugin.getAdvertisingId());

        // The carrier name is the telephony network operator name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier One");
        assertEquals("Carrier One", plugin.getCarrierName());
        assertEquals(android.os.Build.MODEL, plugin.getDeviceModel());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi transport on the active network's capabilities makes the type "wifi"; a later
        // test shows that no active network gives "none".
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals("wifi", plugin.getNetworkType());

        // The first default locale gives the primary language and the rest, in order, the
        // secondary ones, as bare language codes: fr, then de and en.
        LocaleList.setDefault(new LocaleList(Locale.FRANCE, Locale.GERMANY, Locale.US));
        assertEquals("fr", plugin.getPrimaryLanguage());
        assertArrayEquals(new String[] {"de", "en"}, plugin.getSecondaryLanguages());
    }

    @Test
    public void storedPreferences() {
        plugin.initializeAndroidPlugin();
        // Written with commit(), so the values are stored before the plugin reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "CPXxRfAPXxRfA").commit();
        assertTrue(plugin.hasSharedPreferenceValue("IABTCF_gdprApplies"));
        assertFalse(plugin.hasSharedPreferenceValue("IABUSPrivacy_String"));
        assertEquals(1, plugin.readSharedPreferenceIntValue("IABTCF_gdprApplies"));
        assertEquals("CPXxRfAPXxRfA", plugin.readSharedPreferenceStringValue("IABTCF_TCString"));
        // A missing key reads as 0 for ints and as the empty string for strings.
        assertEquals(0, plugin.readSharedPreferenceIntValue("IABUSPrivacy_String"));
        assertEquals("", plugin.readSharedPreferenceStringValue("IABUSPrivacy_String"));
    }

    private ViewGroup content() {
        return game.findViewById(android.R.id.content);
    }

    /**
     * The plugin's overlay is taken to be the content view's last child.
     */
    private ViewGroup overlay() {
        return (ViewGroup) content().getChildAt(content().getChildCount() - 1);
    }

    /** The overlay's view showing this text, shown or not. */
    private View find(String text) {
        // Only direct children of the overlay are searched; a view inside a nested group is not
        // found.
        for (int i = 0; i < overlay().getChildCount(); i++) {
            View child = overlay().getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return child;
        }
        return null;
    }

    /**
     * The ad WebView is expected as the overlay's first child.
     */
    private WebView webView() {
        return (WebView) overlay().getChildAt(0);
    }

    /**
     * A 4×4 bitmap compressed as PNG gives valid image bytes for the icon setter.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void adOverlayShowsButtonsIconsAndCountdown() {
        plugin.initializeAndroidPlugin();
        int children = content().getChildCount();
        // Mode 1 sizes the WebView from the screen width: with a 320 px display, width = round(320
        // × 0.5) = 160 and height = round(160 × 9 / 16) = 90.
        plugin.showWebView("https://ads.example.test/click", 1, 16f, 9f, 0.5f, 0.5f, "2.1");
        WebView web = webView();
        assertEquals("https://ads.example.test/click", shadowOf(web).getLastLoadedUrl());
        // The version argument is appended to the WebView's user agent as " Evtavio/2.1".
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Evtavio/2.1"));
        int width = Math.round(game.getResources().getDisplayMetrics().widthPixels * 0.5f);
        assertEquals(width, web.getLayoutParams().width);
        assertEquals(Math.round(width * 9f / 16f), web.getLayoutParams().height);

        // The buttons are found by their words; Skip starts hidden.
        View info = find("Info");
        View skip = find("Skip");
        View mute = find("Mute");
        View unmute = find("Unmute");
        assertEquals(View.GONE, skip.getVisibility());
        // Mute and Unmute exclude each other: showing one hides the other.
        plugin.showWebViewMuteButton();
        assertEquals(View.VISIBLE, mute.getVisibility());
        assertEquals(View.GONE, unmute.getVisibility());
        plugin.showWebViewUnmuteButton();
        assertEquals(View.GONE, mute.getVisibility());
        assertEquals(View.VISIBLE, unmute.getVisibility());
        plugin.showWebViewSkipButton();
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Clicking Skip tells the game which button was pressed.
        skip.performClick();
        assertTrue(unityMessages().contains("EvtavioAndroidListener.OnButtonClicked(skip)"));

        // A missing icon leaves its button's word.
        plugin.setWebViewNativeIcons(png(), null, png(), png());
        // Info got its icon as a bitmap background and lost its text, while Skip, whose icon was
        // null, keeps its word.
        assertTrue(info.getBackground() instanceof BitmapDrawable);
        assertEquals("", ((TextView) info).getText().toString());
        assertEquals("Skip", ((TextView) skip).getText().toString());

        // 3.2 of 10 elapsed leaves 6.8, and a shown label "7" must exist.
        plugin.updateCountdown(3.2f, 10f);
        assertTrue(find("7").isShown());

        // Hiding removes the overlay and restores the content view's original child count.
        plugin.hideWebView();
        assertEquals(children, content().getChildCount());

        // Landscape: the height follows the screen's height; icons set earlier are kept.
        plugin.showWebView("https://ads.example.test/click", 3, 16f, 9f, 0.5f, 0.5f, "2.1");
        // Mode 3 sizes from the screen height: with a 470 px display, height = 235 and width =
        // round(235 × 16 / 9) = 418.
        int height = Math.round(game.getResources().getDisplayMetrics().heightPixels * 0.5f);
        assertEquals(height, webView().getLayoutParams().height);
        assertEquals(Math.round(height * 16f / 9f), webView().getLayoutParams().width);
        // Info is not found because its icon replaced its word, showing that icons survive
        // hideWebView.
        assertNull(find("Info"));
    }

    @Test
    public void openMeasurementSession() {
        plugin.initializeAndroidPlugin();
        // The service script must be accepted before any verification node or measurement; the
        // out-of-order test checks the refusals.
        assertTrue(plugin.startOpenMeasurement("/* OM SDK service script */"));
        assertTrue(plugin.registerVerificationNode("vendor.test", "{\"id\":1}", "https://verify.example.test/omid.js"));
        // Duration 30, position 0 (logged as PREROLL), volume 0.8 and the 320×50 view size appear
        // in the session's log lines.
        assertTrue(plugin.startMeasurement(30f, 0, 0.8f, 320, 50));
        assertTrue(plugin.recordEvent(0));
        assertTrue(plugin.recordEvent(3));
        assertTrue(plugin.stopMeasurement());
        // Only the last seven OMID lines are compared, so earlier logging does not matter; they
        // must appear in this order, ending with sessionFinish.
        List<String> events = omidEvents();
        assertEquals(List.of("sessionStart verificationScripts=1 adView=320x50", "loaded autoPlay=true position=PREROLL",
                "impression", "start duration=30.0 volume=0.8", "firstQuartile", "complete", "sessionFinish"),
                events.subList(events.size() - 7, events.size()));
    }

    @Test
    public void beforeInitialisationGuardedCallsAnswerDefaults() {
        // Before initialisation the volume reads 1.0, and no audio focus request reaches
        // AudioManager.
        assertEquals(1.0f, plugin.getVolume(), 0f);
        plugin.setVolume(0.1f);
        plugin.requestAudioFocus();
        assertNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        // Each open-measurement step answers false instead of throwing.
        assertFalse(plugin.startOpenMeasurement("js"));
        assertFalse(plugin.registerVerificationNode("v", "p", "https://verify.example.test/omid.js"));
        assertFalse(plugin.startMeasurement(30f, 0, 1f, 1, 1));
        assertFalse(plugin.recordEvent(0));
        assertFalse(plugin.stopMeasurement());

        // The user agent falls back to http.agent, then to "Android".
        String agent = System.getProperty("http.agent");
        try {
            System.setProperty("http.agent", "Dalvik/2.1.0");
            assertEquals("Dalvik/2.1.0", plugin.getUserAgent());
            System.clearProperty("http.agent");
            assertEquals("Android", plugin.getUserAgent());
        } finally {
            if (agent != null) System.setProperty("http.agent", agent);
        }
    }

    @Test
    public void overlayCallsWithoutOverlayDoNothingAndNoNetworkReadsNone() {
        plugin.initializeAndroidPlugin();
        // With no overlay shown, the button, countdown and hide calls must leave the content view
        // unchanged.
        int children = content().getChildCount();
        plugin.showWebViewMuteButton();
        plugin.showWebViewSkipButton();
        plugin.updateCountdown(1f, 2f);
        plugin.hideWebView();
        assertEquals(children, content().getChildCount());

        // With no active network info the type reads "none".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("none", plugin.getNetworkType());
    }

    @Test
    public void openMeasurementRefusesStepsOutOfOrderAndBadInput() {
        plugin.initializeAndroidPlugin();
        // An empty service script is refused, and with no started session the register and start
        // calls are refused too.
        assertFalse(plugin.startOpenMeasurement(""));
        assertFalse(plugin.registerVerificationNode("vendor.test", "{}", "https://verify.example.test/omid.js"));
        assertFalse(plugin.startMeasurement(30f, 0, 1f, 320, 50));

        assertTrue(plugin.startOpenMeasurement("js"));
        // After a good start, a string that is not a URL and an empty vendor key are refused, and
        // events need a running measurement.
        assertFalse(plugin.registerVerificationNode("vendor.test", "{}", "not a url"));
        assertFalse(plugin.registerVerificationNode("", "{}", "https://verify.example.test/omid.js"));
        assertFalse(plugin.recordEvent(0));
        // Position 4 is refused, while 0 and 1 are accepted elsewhere.
        assertFalse(plugin.startMeasurement(30f, 4, 1f, 320, 50));
        // A bad volume fails after the session started: that session is finished, and the next start works.
        assertFalse(plugin.startMeasurement(30f, 0, 2f, 320, 50));
        // The failed start logged sessionFinish, so its session was closed before it returned
        // false.
        assertEquals("sessionFinish", omidEvents().get(omidEvents().size() - 1));
        assertTrue(plugin.startMeasurement(30f, 1, 1f, 320, 50));
        // A second start while one is running is refused, as is the unknown event code 99.
        assertFalse(plugin.startMeasurement(30f, 1, 1f, 320, 50));
        assertFalse(plugin.recordEvent(99));
        assertTrue(plugin.stopMeasurement());
        // After stop, both events and a second stop are refused.
        assertFalse(plugin.recordEvent(1));
        assertFalse(plugin.stopMeasurement());
    }
}
