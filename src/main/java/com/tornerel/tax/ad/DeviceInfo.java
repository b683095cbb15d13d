/*
 * Reads device, system and app-state signals through static helpers. Each helper queries a
 * platform service and reduces the answer to a small code, a number or a string, usually falling
 * back to 0 or -1 and logging instead of throwing. A few results live in static volatile fields.
 * recordSdkLaunch stores the start time and the previous launch time. Loaders guarded by
 * AtomicBoolean flags fill the Play Store, WebView and App Set ID fields, and HeadsetReceiver
 * updates headsetState from broadcasts. recordSdkLaunch should run early, because
 * getTimeSinceLaunchMs and getPreviousLaunchMs read the values it stores.
 */
package com.tornerel.tax.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.tornerel.tax.log.LogUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds static helpers and shared static caches, so callers use the class directly and all threads
 * see one set of cached values through the volatile fields.
 */
public class DeviceInfo {

    /**
     * Null until getGyroscopeState first gets an answer from the sensor service; after that, every
     * call returns this value without asking the service again.
     */
    public static volatile Integer gyroscopeState;
    /**
     * Set only by recordSdkLaunch in the main process, so getPreviousLaunchMs can answer without
     * reading preferences; it stays null in other processes.
     */
    public static volatile Long cachedPreviousLaunchMs;

    // cached values
    public static volatile int appSetIdScope = -1;
    public static volatile String appSetId = "";
    /**
     * Set once by initAppSetId before the async request starts; a failed request leaves it true,
     * so no second request is made in this process.
     */
    public static final AtomicBoolean appSetIdRequested = new AtomicBoolean(false);

    public static volatile String playStoreVersionName = "";
    public static volatile String playStoreVersionCode = "";
    /**
     * Claimed at the start of loadPlayStoreVersion, so at most one lookup runs per process,
     * whether or not it succeeds.
     */
    public static final AtomicBoolean playStoreChecked = new AtomicBoolean(false);

    public static volatile String webViewVersionName = "";
    public static volatile String webViewPackageName = "";
    /**
     * Claimed at the start of loadWebViewInfo; after the first call the WebView fields keep
     * whatever that call found, empty strings included.
     */
    public static final AtomicBoolean webViewChecked = new AtomicBoolean(false);

    // WebView provider package names
    public static final String[] webViewPackages = {
            "com.google.android.webview",
            "com.android.webview",
    };

    // elapsed realtime at SDK launch, used for time-since-launch
    public static volatile long appStartElapsedMs = 0L;

    // headset plug tracking
    // 0=unknown(not observed), 1=connected, 2=disconnected
    public static volatile int headsetState = 0;
    public static final AtomicBoolean sensorChecked = new AtomicBoolean(false);

    // proxy state: 0=unknown, 1=proxy set on the active network, 2=no proxy
    public static int getProxyState(Context context) {
        // A null context cannot reach the connectivity service, so the answer is unknown rather
        // than no proxy.
        if (context == null) {
            return 0;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return 0;
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // With no active network there is nothing that could carry a proxy, so this counts as
            // no proxy (2) rather than unknown.
            if (activeNetwork == null) {
                return 2;
            }
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
            ProxyInfo httpProxy = linkProperties != null ? linkProperties.getHttpProxy() : null;
            if (httpProxy != null) {
                // A proxy entry counts only if it has a usable host and a positive port, or a real
                // PAC URL; an entry with an empty host and port 0 and no PAC file falls through to
                // 2.
                boolean hasHostAndPort = !TextUtils.isEmpty(httpProxy.getHost()) && httpProxy.getPort() > 0;
                Uri pacFileUrl = httpProxy.getPacFileUrl();
                boolean hasPacFile = pacFileUrl != null && !Uri.EMPTY.equals(pacFileUrl);
                if (hasHostAndPort || hasPacFile) {
                    return 1;
                }
            }
            return 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "wp get error", e);
            return 0;
        }
    }

    // records launch count and launch timestamps, only in the main process
    public static void recordSdkLaunch(Context context) {
        try {
            // Stored before the main-process check, so getTimeSinceLaunchMs works in every
            // process, even though counters are written only in the main one.
            appStartElapsedMs = SystemClock.elapsedRealtime();
            String packageName = context.getPackageName();
            String processName = ProcessUtil.getCurrentProcessName(context);
            // Secondary processes have a process name that differs from the package name, so they
            // return here and do not bump the launch counter a second time.
            if (TextUtils.isEmpty(packageName) || !TextUtils.equals(packageName, processName)) {
                return;
            }
            long now = System.currentTimeMillis();
            LaunchPrefs prefs = LaunchPrefs.getInstance();
            prefs.putLong(context, "sdk_launch_count", prefs.getLong(context, "sdk_launch_count") + 1L);
            // The stored last launch must be read before it is overwritten with now. For example,
            // if the last launch was stored as 1000 and now is 5000, previous becomes 1000 and
            // last becomes 5000.
            long lastLaunchMs = prefs.getLong(context, "sdk_last_launch_ms");
            cachedPreviousLaunchMs = lastLaunchMs;
            prefs.putLong(context, "sdk_previous_launch_ms", lastLaunchMs);
            prefs.putLong(context, "sdk_last_launch_ms", now);
        } catch (Throwable e) {
            LogUtil.e("tornerel", "sdk launch record error", e);
        }
    }

    // battery level (0-100, -1 unknown) and charge state
    public static BatteryInfo getBatteryInfo(Context context) {
        try {
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery broadcast returns the last sticky
            // intent without subscribing, so nothing needs to be unregistered later.
            Intent batteryIntent = context.registerReceiver(null, batteryFilter);
            if (batteryIntent == null) {
                return new BatteryInfo(-1, 0);
            }

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Scales the raw level to a percentage and clamps it. For example, level 45 and scale
            // 50 give 90, and level 150 and scale 100 give 150, which clamps to 100. A missing
            // level or a non-positive scale gives -1.
            int batteryPct = level >= 0 && scale > 0
                    ? Math.max(0, Math.min(100, Math.round(level * 100.0f / scale))) : -1;

            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int chargeState;
            // Maps platform statuses to this code's own values: 1 discharging, 2 charging, 3 full,
            // 4 not charging, and 0 for an unknown or missing status.
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    chargeState = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    chargeState = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    chargeState = 4;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    chargeState = 3;
                    break;
                default:
                    chargeState = 0;
                    break;
            }
            return new BatteryInfo(batteryPct, chargeState);
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Battery info get error", e);
            return new BatteryInfo(-1, 0);
        }
    }

    public static int getTargetSdkVersion(Context context) {
        try {
            // Returns -1 when the context or its application info is missing, or when the lookup
            // throws.
            if (context != null && context.getApplicationInfo() != null) {
                return context.getApplicationInfo().targetSdkVersion;
            }
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Target os version get error", e);
        }
        return -1;
    }

    public static void fetchAppSetId(Context context) {
        try {
            AppSetIdClient appSetIdClient = AppSet.getClient(context);
            Task<AppSetIdInfo> task = appSetIdClient.getAppSetIdInfo();
            // The listener runs later, when the task succeeds, so appSetId and appSetIdScope stay
            // at "" and -1 until then; no failure listener is attached.
            task.addOnSuccessListener(appSetIdInfo -> {
                if (appSetIdInfo != null) {
                    String id = appSetIdInfo.getId();
                    appSetId = (id != null) ? id : "";
                    appSetIdScope = appSetIdInfo.getScope();
                    LogUtil.d("tornerel", "App Set ID fetched, scope=" + appSetIdScope);
                }
            });
        } catch (Exception e) {
            LogUtil.d("tornerel", "Error getting AppSetID: " + e.getLocalizedMessage());
        } catch (NoClassDefFoundError e) {
            LogUtil.d("tornerel", "Required libs to get AppSetID Not available: " + e.getLocalizedMessage());
        }
    }

    // vpn state: 0=unknown, 1=a VPN network exists, 2=none
    public static int getVpnState(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return 0;
            }
            // Checks every network the system knows, not only the active one, so a VPN that is not
            // the default route still yields 1.
            Network[] allNetworks = connectivityManager.getAllNetworks();
            if (allNetworks == null) {
                return 2;
            }
            for (Network network : allNetworks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return 1;
                }
            }
            return 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "vc get error", e);
            return 0;
        }
    }

    // ram size (total/used/percent)
    public static RamInfo getRamInfo(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return new RamInfo(-1L, -1L, -1);
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long totalBytes = memoryInfo.totalMem;
            // Used memory is total minus available. For example, 4 GiB total with 1 GiB available
            // gives 3 GiB used and 75 percent.
            long usedBytes = totalBytes - memoryInfo.availMem;
            int usedPercent = usagePercent(usedBytes, totalBytes);
            return new RamInfo(totalBytes, usedBytes, usedPercent);
        } catch (Throwable e) {
            return new RamInfo(-1L, -1L, -1);
        }
    }

    // Play Store state: 0=unknown, 1=disabled or not installed, 2=enabled
    public static int getPlayStoreDisabledState(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // Only checks that the package exists; a missing package throws NameNotFoundException,
            // which the catch below maps to 1, the same as disabled.
            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            int enabledSetting = packageManager.getApplicationEnabledSetting("com.android.vending");
            // Only the two disabled states count as disabled; the default and enabled states both
            // give 2.
            boolean disabled = enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
            return disabled ? 1 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "gp_disable get error", e);
            return 0;
        }
    }

    // device type
    public static int getDeviceType(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            Configuration config = context.getResources().getConfiguration();
            int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Screen-size buckets rise from small to xlarge, so large and xlarge give 2 and
            // anything smaller or undefined gives 1.
            return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 2 : 1;
        } catch (Exception e) {
            LogUtil.d("tornerel", "Device type get error: " + e);
            return 0;
        }

    }

    // disk size (total/used/percent) of internal storage + external storage if available
    public static DiskInfo getDiskInfo(Context context) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.getThreadPolicy();
        StrictMode.VmPolicy oldVmPolicy = StrictMode.getVmPolicy();
        // StatFs reads the disk on the calling thread, so StrictMode is relaxed for this method;
        // the finally block puts back the caller's policies on every path, early returns included.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        try {
            long totalBytes = -1;
            long freeBytes = -1;

            File internalDir = Environment.getDataDirectory();
            if (internalDir != null) {
                try {
                    StatFs stat = new StatFs(internalDir.getPath());
                    // Block counts are multiplied as longs, so volumes larger than 2 GiB do not
                    // overflow.
                    totalBytes = stat.getBlockCountLong() * stat.getBlockSizeLong();
                    freeBytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
                } catch (Throwable ignored) {
                }
            }

            // Try external storage, skip if it's the same filesystem as internal
            StatFs externalStat = null;
            try {
                File[] dirs = context.getExternalFilesDirs(null);
                File externalDir = null;
                if (dirs != null) {
                    String internalPath = (internalDir != null) ? internalDir.getAbsolutePath() : null;
                    for (File dir : dirs) {
                        // The first app-specific external dir that does not lie under the data
                        // directory is used. An empty or unknown data path accepts
                        // the first non-null entry. Only one external volume is ever added.
                        if (dir != null && (internalPath == null || internalPath.isEmpty()
                                || !(dir.getAbsolutePath() + File.separator).startsWith(internalPath + File.separator))) {
                            externalDir = dir;
                            break;
                        }
                    }
                }
                if (externalDir != null) {
                    externalStat = new StatFs(externalDir.getPath());
                }
            } catch (Throwable ignored) {
            }

            if (externalStat != null) {
                try {
                    long extTotal = externalStat.getBlockCountLong() * externalStat.getBlockSizeLong();
                    long extFree = externalStat.getAvailableBlocksLong() * externalStat.getBlockSizeLong();
                    // An external volume that reports zero size adds nothing to the totals.
                    if (extTotal > 0) {
                        totalBytes += extTotal;
                        freeBytes += extFree;
                    }
                } catch (Throwable ignored) {
                }
            }

            // A missing internal reading, with no usable external volume, leaves total at -1 and
            // returns all -1 values.
            if (totalBytes <= 0 || freeBytes < 0) {
                return new DiskInfo(-1, -1, -1);
            }

            long usedBytes = totalBytes - freeBytes;
            int usedPercent = usagePercent(usedBytes, totalBytes);
            return new DiskInfo(totalBytes, usedBytes, usedPercent);
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
            StrictMode.setVmPolicy(oldVmPolicy);
        }
    }

    // tv: 0=unknown, 1=tv, 2=not tv
    public static int getIsTv(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0;
            }
            // Either a Fire TV feature flag or the leanback feature marks the device as a TV.
            boolean isTv = packageManager.hasSystemFeature("amazon.hardware.fire_tv")
                    || packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            return isTv ? 1 : 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "is_tv get error", e);
            return 0;
        }
    }

    // overlay permission: 0=unknown, 1=granted, 2=not granted
    public static int getOverlayPermissionState(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            return Settings.canDrawOverlays(context) ? 1 : 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "sysalert_state get error", e);
            return 0;
        }
    }

    // ringer: 0=unknown, 1=silent or vibrate, 2=normal
    public static int getRingerMuteState(Context context) {
        if (context == null) {
            return 0;
        }
        int ringerMode;
        // Only the service lookup is guarded; the mode is classified after the try, so an
        // unexpected ringer value gives 0 rather than an error.
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return 0;
            }
            ringerMode = audioManager.getRingerMode();
        } catch (Throwable e) {
            LogUtil.e("tornerel", "ringer_mute get error", e);
            return 0;
        }
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return 1;
        }
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            return 2;
        }
        return 0;
    }

    // power save mode
    public static int getPowerSaveState(Context context) {
        try {
            // A null context throws here and is caught, giving 0 (unknown).
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return 0;
            }

            return powerManager.isPowerSaveMode() ? 1 : 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Low power mode get error", e);
        }

        return 0;
    }

    // gyroscope sensor
    public static int getGyroscopeState(Context context) {
        // Cache for performance
        if (gyroscopeState != null) {
            return gyroscopeState;
        }

        if (context == null) {
            return 0;
        }

        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                // A missing sensor service is cached as 0 for good, but an exception is not
                // cached, so a later call can try again.
                gyroscopeState = 0;
                return 0;
            }

            Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            gyroscopeState = (gyroscope != null) ? 1 : 2;
            return gyroscopeState;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Gyroscope sensor get error", e);
            return 0;
        }
    }

    // get screen brightness, 0-100
    public static int getScreenBrightness(Context context) {
        try {
            int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Converts the 0 to 255 brightness setting to a percentage by truncation, clamped to
            // 100. For example, 128 gives 50.196, which becomes 50, and a device reporting values
            // above 255 still returns at most 100.
            return Math.max(0, Math.min(100, (int) (brightness / 255f * 100f)));
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Screen brightness get error", e);
            return -1;
        }
    }

    // airplane mode: 0=unknown, 1=on, 2=off
    public static int getAirplaneModeState(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            // A missing setting reads as 0, so it counts as airplane mode off (2).
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                    ? 1 : 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Airplane mode get error", e);
            return 0;
        }
    }

    // is_pc: 0=unknown, 1=pc, 2=not pc
    public static int getIsPc(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            Configuration configuration = context.getResources().getConfiguration();
            int currentKeyboard = configuration.keyboard;
            boolean isKeyboard = (currentKeyboard == Configuration.KEYBOARD_QWERTY);

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0;
            }
            // Both conditions are needed: a hardware QWERTY keyboard, plus either the PC feature
            // or the Play HPE feature. A PC-feature device reporting no keyboard gives 2.
            boolean isPc = isKeyboard && (packageManager.hasSystemFeature(PackageManager.FEATURE_PC)
                    || packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE"));

            return isPc ? 1 : 2;
        } catch (Throwable throwable) {
            LogUtil.e("tornerel", "is_pc get error", throwable);
            return 0;
        }
    }

    // media volume, 0-100
    public static int getMediaVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return -1;
            }
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume <= 0) {
                return -1;
            }
            // Volume ratio to percentage. For example, 7 of a maximum of 15 gives 0.4667, which
            // rounds to 47. A ratio above 1 is capped before scaling, and a non-positive maximum
            // returns -1 earlier.
            float ratio = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
            if (Float.isNaN(ratio) || Float.isInfinite(ratio) || ratio < 0f) {
                return -1;
            }
            return Math.max(0, Math.min(100, Math.round((ratio > 1f ? 1f : ratio) * 100f)));
        } catch (Throwable e) {
            LogUtil.e("tornerel", "Media volume get error", e);
            return -1;
        }
    }

    public static int getSensorCount(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return -1;
            }
            // Counts every sensor the manager lists, of all types; -1 means the count could not be
            // read.
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            if (sensorList == null) {
                return -1;
            }
            return sensorList.size();
        } catch (Throwable e) {
            LogUtil.e("tornerel", "sen_count get error", e);
            return -1;
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // The key is read from the System settings table; on an exception the empty default is
            // returned.
            androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            LogUtil.v("tornerel", "the android id is " + androidId);
        } catch (Exception e) {
            LogUtil.e("tornerel", "Android id get error", e);
        }
        return androidId;
    }

    // dark mode: 0=unknown, 1=light, 2=dark
    public static int getDarkModeState(Context context) {
        if (context == null) {
            return 0;
        }
        int uiMode;
        try {
            uiMode = context.getResources().getConfiguration().uiMode;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "dark_mode get error", e);
            return 0;
        }
        // Only the night bits of uiMode matter; the undefined night mode falls through to 0.
        int nightMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            return 1;
        }
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            return 2;
        }
        return 0;
    }

    // screen corner radii (tl, tr, bl, br) in px, API 31+
    public static String getScreenCornerRadii(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return "";
        }
        try {
            View decorView = null;
            // Only an Activity context has a window decor view; any other context passes null, so
            // getCornerRadius falls back to the default display.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.getWindow() != null) {
                    decorView = activity.getWindow().getDecorView();
                }
            }
            int tl = getCornerRadius(context, decorView, RoundedCorner.POSITION_TOP_LEFT);
            int tr = getCornerRadius(context, decorView, RoundedCorner.POSITION_TOP_RIGHT);
            int bl = getCornerRadius(context, decorView, RoundedCorner.POSITION_BOTTOM_LEFT);
            int br = getCornerRadius(context, decorView, RoundedCorner.POSITION_BOTTOM_RIGHT);
            // Joined in the order top-left, top-right, bottom-left, bottom-right. Each value is -1
            // when not known, so a display without rounded corners gives "-1,-1,-1,-1".
            return tl + "," + tr + "," + bl + "," + br;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "scr_radius get error", e);
            return "";
        }
    }

    public static long getPreviousLaunchMs(Context context) {
        // Prefer the value captured by recordSdkLaunch in this process; fall back to the stored
        // preference, and to 0 if that read fails or the context is null.
        Long cached = cachedPreviousLaunchMs;
        if (cached != null) {
            return cached;
        }
        if (context == null) {
            return 0L;
        }
        try {
            return LaunchPrefs.getInstance().getLong(context, "sdk_previous_launch_ms");
        } catch (Throwable ignored) {
        }
        return 0L;
    }

    public static int getSdCardState() {
        try {
            String state = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts as available (1); read-only, removed, shared and the other
            // states give 2.
            return Environment.MEDIA_MOUNTED.equals(state) ? 1 : 2;
        } catch (Throwable e) {
            LogUtil.e("tornerel", "sd_card_available get error", e);
            return 0;
        }
    }

    // load Play Store version name and code (once)
    public static void loadPlayStoreVersion(Context context) {
        // The flag is claimed before the null-context check, so a first call with a null context
        // also uses up the single attempt.
        if (!playStoreChecked.compareAndSet(false, true)) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            // Android 13 and later take a PackageInfoFlags object; older releases use the int
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = packageManager.getPackageInfo("com.android.vending",
                        PackageManager.PackageInfoFlags.of(0L));
            } else {
                packageInfo = packageManager.getPackageInfo("com.android.vending", 0);
            }
            if (packageInfo == null) {
                return;
            }
            playStoreVersionName = packageInfo.versionName != null ? packageInfo.versionName : "";
            // From Android P on, the long version code is used, which includes the major part;
            // older releases fall back to the int versionCode.
            playStoreVersionCode = String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
        } catch (Throwable ignored) {
        }
    }

    public static int getScreenOrientation(Context context) {
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Returns 0 for portrait and 1 for landscape; any other orientation, or an
                // exception, gives -1.
                return 0;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 1;
            }
        } catch (Exception e) {
            LogUtil.e("tornerel", "Screen orientation get error", e);
        }
        return -1;
    }

    // load current WebView provider version and package (once)
    public static void loadWebViewInfo(Context context) {
        if (!webViewChecked.compareAndSet(false, true)) {
            return;
        }
        PackageInfo packageInfo = null;
        try {
            // Any failure here is swallowed, leaving packageInfo null and both WebView fields at
            // their current values.
            packageInfo = WebView.getCurrentWebViewPackage();
        } catch (Throwable ignored) {
        }
        if (packageInfo != null) {
            String versionName = packageInfo.versionName;
            webViewVersionName = versionName == null ? "" : versionName;
            String packageName = packageInfo.packageName;
            webViewPackageName = packageName != null ? packageName : "";
        }
    }

    // bytes to megabytes, rounded up
    public static int toMegabytesRoundedUp(long bytes) {
        if (bytes <= 0L) {
            return 0;
        }
        // Divides by 1 MiB and rounds up by adding 1 MiB minus one first. For example, 1 byte
        // gives 1, 1048576 gives 1, and 1048577 gives 2. Zero or negative input gives 0.
        return (int) ((bytes + 1048576L - 1L) / 1048576L);
    }

    public static int usagePercent(long usedBytes, long totalBytes) {
        // An unknown or zero total, or a negative used value, gives -1 instead of dividing.
        if (totalBytes <= 0 || usedBytes < 0) {
            return -1;
        }
        // Truncates toward zero, then clamps to 0 to 100. For example, 2.5 used of 3 total gives
        // 83.33, which becomes 83.
        int percent = (int) (usedBytes * 100.0f / totalBytes);
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        return percent;
    }

    /**
     * Returns the corner radius for a specific corner of the screen, in px.
     * Requires API 31+. Returns -1 if not available.
     *
     * @param view     the decor view (from activity) for correct WindowInsets-based lookup,
     *                 or null to use the default Display
     * @param position one of RoundedCorner.POSITION_TOP_LEFT, POSITION_TOP_RIGHT, etc.
     */
    @TargetApi(Build.VERSION_CODES.S)
    public static int getCornerRadius(Context context, View view, int position) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return -1;
        }
        if (view != null) {
            int radius = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && position >= RoundedCorner.POSITION_TOP_LEFT && position <= RoundedCorner.POSITION_BOTTOM_LEFT) {
                try {
                    WindowInsets insets = view.getRootWindowInsets();
                    RoundedCorner corner = insets != null ? insets.getRoundedCorner(position) : null;
                    // Prefers the corner from the window insets, which reflects this window; if
                    // the insets have none, it uses the display the view is attached to.
                    if (corner == null && view.getDisplay() != null) {
                        corner = view.getDisplay().getRoundedCorner(position);
                    }
                    // A zero radius is reported as -1, the same as no corner, so callers cannot
                    // tell a square corner from an unknown one.
                    if (corner != null && corner.getRadius() > 0) {
                        radius = corner.getRadius();
                    }
                } catch (Throwable ignored) {
                }
            }
            return radius;
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return -1;
            }
            // Used only when no view was given; this reads the default display, not necessarily
            // the one the app is shown on.
            Display display = wm.getDefaultDisplay();
            if (display == null) {
                return -1;
            }
            RoundedCorner corner = display.getRoundedCorner(position);
            if (corner != null && corner.getRadius() > 0) {
                return corner.getRadius();
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    // time since SDK launch in ms, 0 if not recorded
    public static long getTimeSinceLaunchMs() {
        long startMs = appStartElapsedMs;
        // Zero means recordSdkLaunch has not run in this process, so no duration is reported.
        if (startMs <= 0L) {
            return 0L;
        }
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes; a
        // non-positive difference is reported as 0.
        long elapsed = SystemClock.elapsedRealtime() - startMs;
        return elapsed > 0L ? elapsed : 0L;
    }

    // 2% of the disk size, clamped to 100MB..200MB
    public static long calculateDiskCacheSize(File dir) {
        long size;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The int block count is widened to long before multiplying, then divided by 50 for 2
            // percent. For example, 64 GiB gives about 1.28 GiB, clamped to 200 MiB, and 4 GiB
            // gives about 82 MiB, raised to 100 MiB.
            size = (long) statFs.getBlockCount() * statFs.getBlockSize() / 50L;
        } catch (IllegalArgumentException e) {
            LogUtil.v("tornerel", "Unable to calculate 2% of available disk space, defaulting to minimum");
            // Only IllegalArgumentException from StatFs is caught here; a null dir throws out of
            // this method.
            size = 104857600L;
        }
        return Math.max(Math.min(size, 209715200L), 104857600L);
    }

    // trigger async loading of app set ID (call once)
    public static void initAppSetId(Context context) {
        // Skips the request when an ID is already cached; the compare-and-set below lets only the
        // first caller start a request.
        if (context == null || !TextUtils.isEmpty(appSetId)) {
            return;
        }
        if (!appSetIdRequested.compareAndSet(false, true)) {
            return;
        }
        fetchAppSetId(context.getApplicationContext());
    }

    public static void updateHeadsetState(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // The plug broadcast carries 1 for plugged and 0 for unplugged; any other or missing
            // value leaves the previous headsetState unchanged.
            int state = intent.getIntExtra("state", -1);
            if (state == 1) {
                headsetState = 1;
            } else if (state == 0) {
                headsetState = 2;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Disk totals in bytes across internal storage and at most one external volume; all three
     * fields are -1 when unknown.
     */
    public static class DiskInfo {
        public final long totalBytes;
        public final long usedBytes;
        public final int usedPercent;

        public DiskInfo(long totalBytes, long usedBytes, int usedPercent) {
            this.totalBytes = totalBytes;
            this.usedBytes = usedBytes;
            this.usedPercent = usedPercent;
        }
    }

    /**
     * RAM totals in bytes from ActivityManager; all three fields are -1 when the service is
     * missing or the query throws.
     */
    public static class RamInfo {
        public final long totalBytes;
        public final long usedBytes;
        public final int usedPercent;

        public RamInfo(long totalBytes, long usedBytes, int usedPercent) {
            this.totalBytes = totalBytes;
            this.usedBytes = usedBytes;
            this.usedPercent = usedPercent;
        }
    }

    /**
     * level is a 0 to 100 percentage or -1; chargeState uses the codes set in getBatteryInfo, with
     * 0 for unknown.
     */
    public static class BatteryInfo {
        public final int level;
        public final int chargeState;

        public BatteryInfo(int level, int chargeState) {
            this.level = level;
            this.chargeState = chargeState;
        }
    }

    public static final class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action delivered to this receiver, so only headset plug events
            // change headsetState.
            if (intent != null && "android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
                DeviceInfo.updateHeadsetState(intent);
            }
        }
    }

}
