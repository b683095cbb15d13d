/*
 * Exposes Android device, audio, advertising-ID, network, shared-preference, web-view and
 * open-measurement features to Unity as public methods that delegate to helper objects.
 * initializeAndroidPlugin must run first: it creates every helper, registers a phone-state
 * broadcast receiver, binds the audio controller to the application context, and starts caching
 * the web user-agent string on the main thread. Audio and measurement calls check the initialized
 * flag and return neutral defaults until then. The other methods use their helpers directly and so
 * require initialization to have run. Most calls take their context from
 * UnityPlayer.currentActivity at the moment of the call.
 */
package com.evtavio.androidaudiomobplugin;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.evtavio.androidaudiomobplugin.om.OpenMeasurement;
import com.unity3d.player.UnityPlayer;

public class EvtavioAndroidPlugin
{
    /**
     * Set only as the last step of initializeAndroidPlugin; while false, guarded methods return
     * early with false, 1.0f or nothing.
     */
    private boolean isAndroidPluginInitialized = false;
    private AudioController audioControllerReference;
    private AdvertisingIdUtils advertisingIdClientReference;
    private NetworkUtils networkUtilsReference;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private DeviceUtils deviceUtils;
    private UserInterfaceUtils userInterfaceUtils;
    private CallHandlingUtils callHandlingUtils;

    /**
     * Volatile because it is written by a task on the main looper and read by whichever thread
     * calls getUserAgent; it stays null until that task stores a non-empty value.
     */
    private volatile String cachedUserAgentString = null;

    private OpenMeasurement openMeasurement;

    /**
     * Does nothing if a value is already cached or there is no current activity; otherwise posts
     * the WebSettings query to the main looper and returns at once. Any Throwable from the query
     * is swallowed, leaving the cache null so getUserAgent falls back.
     */
    private void fetchCachedUserAgentString() {
        if (cachedUserAgentString != null) return;
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                String ua = WebSettings.getDefaultUserAgent(activity.getApplicationContext());
                if (ua != null && !ua.isEmpty()) {
                    cachedUserAgentString = ua;
                }
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * Groups the startup caching steps run by initializeAndroidPlugin; currently only the
     * user-agent fetch.
     */
    private void fetchCachedValues() {
        fetchCachedUserAgentString();
    }

    public void abandonAudioFocus()
    {
        if(!this.isAndroidPluginInitialized) return;

        audioControllerReference.abandonAudioFocus();
    }

    public boolean areHeadphonesConnected()
    {
        return audioControllerReference.getHeadphonesConnectedState();
    }

    public void fetchAdvertisingIdAsync()
    {
        // Starts the fetch on the shared helper; getAdvertisingIdFetchCompleted and
        // getAdvertisingId read results from that same helper instance.
        advertisingIdClientReference.fetchAdvertisingIdAsync(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getAdvertisingId()
    {
        return advertisingIdClientReference.getAdvertisingIdString();
    }

    public boolean getAdvertisingIdFetchCompleted()
    {
        return advertisingIdClientReference.isFetchComplete();
    }

    public String getCarrierName()
    {
        return networkUtilsReference.getCarrierName(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getDeviceModel()
    {
        return networkUtilsReference.getDeviceModel();
    }

    public String getNetworkType()
    {
        return networkUtilsReference.getNetworkType(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getPrimaryLanguage() { return deviceUtils.getPrimaryLanguage(); }

    public String[] getSecondaryLanguages() { return deviceUtils.getSecondaryLanguages(); }

    /**
     * Falls back in order: the cached WebView user agent, then the http.agent system property,
     * then the literal "Android". For example, if the posted main-looper task has not run yet, the
     * http.agent value is returned.
     */
    public String getUserAgent() { if (cachedUserAgentString != null && !cachedUserAgentString.isEmpty()) return cachedUserAgentString;

        final String systemUa = System.getProperty("http.agent");
        return (systemUa == null || systemUa.isEmpty()) ? "Android" : systemUa;
    }

    public float getVolume()
    {
        // Before initialization this reports 1.0f rather than querying the device.
        if(!this.isAndroidPluginInitialized) return 1.0f;

        return audioControllerReference.getDeviceVolume();
    }

    public boolean hasSharedPreferenceValue(String key)
    {
        return sharedPreferenceUtils.HasSharedPreferenceValue(key, UnityPlayer.currentActivity.getApplicationContext());
    }

    public void hideWebView()
    {
        userInterfaceUtils.disposeWebView();
    }

    /**
     * Each helper is constructed before the receiver is registered and before the audio controller
     * is bound, and the flag is set only after the user-agent fetch has been posted.
     */
    public void initializeAndroidPlugin()
    {
        audioControllerReference = new AudioController();
        advertisingIdClientReference = new AdvertisingIdUtils();
        networkUtilsReference = new NetworkUtils();
        sharedPreferenceUtils = new SharedPreferenceUtils();
        deviceUtils = new DeviceUtils();
        userInterfaceUtils = new UserInterfaceUtils();
        callHandlingUtils = new CallHandlingUtils();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Phone-state-change broadcasts are delivered to callHandlingUtils, registered on the
        // application context rather than the activity.
        UnityPlayer.currentActivity.getApplicationContext().registerReceiver(callHandlingUtils, intentFilter);
        audioControllerReference.setAudioManager(UnityPlayer.currentActivity.getApplicationContext());
        openMeasurement = new OpenMeasurement();

        fetchCachedValues();

        this.isAndroidPluginInitialized = true;
    }

    public int readSharedPreferenceIntValue(String key)
    {
        return sharedPreferenceUtils.ReadSharedPreferenceIntValue(key, UnityPlayer.currentActivity.getApplicationContext());
    }

    public String readSharedPreferenceStringValue(String key) { return sharedPreferenceUtils.ReadSharedPreferenceStringValue(key, UnityPlayer.currentActivity.getApplicationContext()); }

    public boolean recordEvent(int eventId)
    {
        // Returns false before initialization without reaching OpenMeasurement; otherwise returns
        // its result.
        if(!this.isAndroidPluginInitialized) return false;

        return this.openMeasurement.recordEvent(eventId);
    }

    public boolean registerVerificationNode(String verificationVendorKey, String verificationParameters, String verificationNotes)
    {
        if(!this.isAndroidPluginInitialized) return false;

        // The three verification strings are forwarded unchanged to OpenMeasurement.
        return this.openMeasurement.registerVerificationNode(verificationVendorKey, verificationParameters, verificationNotes);
    }

    public void requestAudioFocus()
    {
        if(!this.isAndroidPluginInitialized) return;

        audioControllerReference.requestAudioFocus();
    }

    public void setVolume(float volume)
    {
        if(!this.isAndroidPluginInitialized) return;

        audioControllerReference.setDeviceVolume(volume);
    }

    /**
     * The four icon byte arrays are passed in this order to the UI helper, which parses them.
     */
    public void setWebViewNativeIcons(byte[] infoButtonIcon, byte[] skipButtonIcon, byte[] muteButtonIcon, byte[] unmuteButtonIcon)
    {
        userInterfaceUtils.parseInfoAndSkipAndMuteAndUnmuteButtonIcons(infoButtonIcon, skipButtonIcon, muteButtonIcon, unmuteButtonIcon);
    }

    public void showWebView(String clickThroughUrl, int deviceOrientation, float aspectViewX, float aspectViewY, float videoRatioX, float videoRatioY, String sdkVersion)
    {
        userInterfaceUtils.loadWebView(clickThroughUrl, deviceOrientation, aspectViewX, aspectViewY, videoRatioX, videoRatioY, sdkVersion);
    }

    public void showWebViewMuteButton()
    {
        userInterfaceUtils.showWebViewMuteButton();
    }

    public void showWebViewSkipButton()
    {
        userInterfaceUtils.showSkipButton();
    }

    public void showWebViewUnmuteButton()
    {
        userInterfaceUtils.showWebViewUnmuteButton();
    }

    public boolean startMeasurement(float duration, int position, float volume, int adWidth, int adHeight)
    {
        if(!this.isAndroidPluginInitialized) return false;

        // Duration, position, volume and ad dimensions are forwarded unchanged; false is returned
        // before initialization.
        return this.openMeasurement.startMeasurement(duration, position, volume, adWidth, adHeight);
    }

    public boolean startOpenMeasurement(String omSdkJSSourceFile)
    {
        if(!this.isAndroidPluginInitialized) return false;

        // Unlike most calls here, this passes the current activity itself rather than its
        // application context.
        return this.openMeasurement.start(UnityPlayer.currentActivity, omSdkJSSourceFile);
    }

    public boolean stopMeasurement()
    {
        if(!this.isAndroidPluginInitialized) return false;

        return this.openMeasurement.stopMeasurement();
    }

    /**
     * Both times are forwarded as given; the UI helper computes the displayed countdown from them.
     */
    public void updateCountdown(float currentTime, float totalTime)
    {
        userInterfaceUtils.updateCountdown(currentTime, totalTime);
    }
}
