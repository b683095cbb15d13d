/*
 * Drives one EvtavioAndroidPlugin from a Robolectric activity set as UnityPlayer.currentActivity.
 * It initialises the plugin and starts the advertising-id fetch, then sets volume and audio focus
 * and reads device and consent values. It shows a web view with mute and skip buttons and a
 * countdown, and runs an Open Measurement session. A ringing-phone broadcast follows, then the
 * view is hidden and focus is given up. At the end it polls for the fetch result and prints the
 * log lines tagged OMID and UnityPlayer.TAG.
 */
package examples;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evtavio.androidaudiomobplugin.EvtavioAndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The Unity game's part of the audio plug-in: one EvtavioAndroidPlugin, driven through an audio ad. */
@RunWith(RobolectricTestRunner.class)
public class AudioPluginExample {
    @Test
    public void run() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the plugin is created, so any use of UnityPlayer.currentActivity during
        // construction or initialisation sees the game's activity.
        UnityPlayer.currentActivity = game;
        EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();
        plugin.initializeAndroidPlugin();
        plugin.fetchAdvertisingIdAsync();
        // Idles the main looper so work posted there by the calls above runs now rather than at
        // some later point in the test.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        plugin.setVolume(0.6f);
        plugin.requestAudioFocus();
        System.out.println("[audio] volume=" + plugin.getVolume() + " headphones=" + plugin.areHeadphonesConnected());
        System.out.println("[audio] user agent=" + plugin.getUserAgent() + " model=" + plugin.getDeviceModel()
                + " carrier=" + plugin.getCarrierName() + " network=" + plugin.getNetworkType()
                + " languages=" + plugin.getPrimaryLanguage() + " " + Arrays.toString(plugin.getSecondaryLanguages()));
        // commit() writes synchronously, so the two reads on the next line already see the stored
        // value 1.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putInt("IABTCF_gdprApplies", 1).commit();
        System.out.println("[audio] gdprApplies stored=" + plugin.hasSharedPreferenceValue("IABTCF_gdprApplies")
                + " value=" + plugin.readSharedPreferenceIntValue("IABTCF_gdprApplies"));

        plugin.showWebView("https://ads.example.test/click", 1, 16f, 9f, 0.8f, 0.8f, "1.0");
        plugin.showWebViewMuteButton();
        plugin.updateCountdown(5f, 15f);
        // Java evaluates the concatenation left to right, so the calls run in this order: start,
        // register a verification node, start measurement, record events 0 and 3, stop. Each
        // return value is printed beside its name.
        System.out.println("[audio] OM start=" + plugin.startOpenMeasurement("/* OM SDK service script */")
                + " node=" + plugin.registerVerificationNode("vendor.test", "{}", "https://verify.example.test/omid.js")
                + " measure=" + plugin.startMeasurement(15f, 0, 0.6f, 320, 50)
                + " firstQuartile=" + plugin.recordEvent(0) + " complete=" + plugin.recordEvent(3)
                + " stop=" + plugin.stopMeasurement());
        plugin.showWebViewSkipButton();
        // A phone-state broadcast with state ringing, sent to the game's context; the idle that
        // follows delivers it to any receiver registered for that action.
        game.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        plugin.hideWebView();
        plugin.abandonAudioFocus();

        // Polls up to 100 times, 50 ms apart (about 5 seconds), then carries on whether or not the
        // fetch completed; the print shows which.
        for (int i = 0; i < 100 && !plugin.getAdvertisingIdFetchCompleted(); i++) Thread.sleep(50);
        System.out.println("[audio] advertising id fetched=" + plugin.getAdvertisingIdFetchCompleted()
                + " id='" + plugin.getAdvertisingId() + "' (no Play services here)");
        // ShadowLog keeps everything logged through android.util.Log, so the plugin's lines can be
        // read back by tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMID")) System.out.println("[audio] OMID " + item.msg);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) System.out.println("[audio] to Unity " + item.msg);
    }
}
