/*
 * Tests DeviceInfo's device readings (battery, disk, RAM, airplane mode, headset) and the launch
 * bookkeeping it keeps through LaunchPrefs. Robolectric shadows feed sticky broadcasts, StatFs
 * figures, ActivityManager memory and the process name. headsetState and cachedPreviousLaunchMs
 * are static, so they are reset before each test to keep values from leaking between tests.
 * Unknown or missing inputs are expected to come back as -1 or 0 rather than failing.
 */
package com.tornerel.tax.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        DeviceInfo.headsetState = 0;
        DeviceInfo.cachedPreviousLaunchMs = null;
    }

    /**
     * Builds the battery intent whose level, scale and status extras getBatteryInfo reads from the
     * sticky broadcast.
     */
    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void gettersReadTheDevice() {
        // Level 45 on a scale of 50 gives 45 × 100 / 50 = 90 percent, and the charging status maps
        // to chargeState 2.
        context.sendStickyBroadcast(battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING));
        DeviceInfo.BatteryInfo battery = DeviceInfo.getBatteryInfo(context);
        assertEquals(90, battery.level);
        assertEquals(2, battery.chargeState);

        // Internal storage and the app's folder on an external volume are both counted.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        // registerStats takes total, free and available blocks. Used space is total minus
        // available, so (1000 − 250) + (3000 − 750) = 3000 of 4000 blocks, or 75 percent.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 3000, 750, 750);
        DeviceInfo.DiskInfo disk = DeviceInfo.getDiskInfo(context);
        assertEquals(4000L * ShadowStatFs.BLOCK_SIZE, disk.totalBytes);
        assertEquals(3000L * ShadowStatFs.BLOCK_SIZE, disk.usedBytes);
        assertEquals(75, disk.usedPercent);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Used memory is total minus available, 3000 − 1000 = 2000, and 2000 × 100 / 3000 is
        // truncated to 66.
        memory.totalMem = 3000;
        memory.availMem = 1000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        DeviceInfo.RamInfo ram = DeviceInfo.getRamInfo(context);
        assertEquals(3000, ram.totalBytes);
        assertEquals(2000, ram.usedBytes);
        assertEquals(66, ram.usedPercent);

        // Under Robolectric the default process name equals the package name, which counts as the
        // main process.
        assertEquals(context.getPackageName(), ProcessUtil.getCurrentProcessName(context));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(1, DeviceInfo.getAirplaneModeState(context));
        assertEquals(context.getApplicationInfo().targetSdkVersion, DeviceInfo.getTargetSdkVersion(context));
    }

    @Test
    public void registeredHeadsetReceiverKeepsTheReportedState() {
        // The headset broadcast is made sticky before registering, so registerReceiver returns it.
        // updateHeadsetState with that intent stores state 1.
        context.sendStickyBroadcast(headset(1));
        Intent sticky = context.registerReceiver(new DeviceInfo.HeadsetReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        DeviceInfo.updateHeadsetState(sticky);
        assertEquals(1, DeviceInfo.headsetState);
        // A reported state of 0 is stored as 2 once the looper delivers it. That leaves 0 as the
        // value when no valid report has arrived.
        context.sendBroadcast(headset(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, DeviceInfo.headsetState);
    }

    @Test
    public void launchesAreCountedInTheConfigPreferences() {
        // The first launch stores its time as the last launch. The second launch moves it to
        // previous and raises the count to 2.
        DeviceInfo.recordSdkLaunch(context);
        long first = LaunchPrefs.getInstance().getLong(context, "sdk_last_launch_ms");
        DeviceInfo.recordSdkLaunch(context);
        LaunchPrefs prefs = LaunchPrefs.getInstance();
        assertEquals(2, prefs.getLong(context, "sdk_launch_count"));
        assertEquals(first, prefs.getLong(context, "sdk_previous_launch_ms"));
        assertTrue(first > 0 && prefs.getLong(context, "sdk_last_launch_ms") >= first);
        // The count is kept in the shared preferences file named nath_ssp_config, which
        // LaunchPrefs uses when no file is given.
        assertEquals(2, context.getSharedPreferences("nath_ssp_config", Context.MODE_PRIVATE).getLong("sdk_launch_count", 0));
        // Clearing the cache makes getPreviousLaunchMs read the stored value instead of returning
        // a cached one.
        DeviceInfo.cachedPreviousLaunchMs = null;
        assertEquals(first, DeviceInfo.getPreviousLaunchMs(context));
        assertTrue(DeviceInfo.getTimeSinceLaunchMs() >= 0);
    }

    @Test
    public void launchPrefsStoreStringsAndFileValues() {
        LaunchPrefs prefs = LaunchPrefs.getInstance();
        prefs.putString(context, "name", "value");
        // putStringToFile writes to the named file, while putString writes to the default file.
        prefs.putStringToFile(context, "other_file", "name", "in file");
        assertEquals("value", prefs.getString(context, "name"));
        assertEquals("in file", prefs.getStringFromFile(context, "other_file", "name"));
        // Missing keys read as empty text or 0, never null, in either file.
        assertEquals("", prefs.getString(context, "missing"));
        assertEquals("", prefs.getStringFromFile(context, "nath_ssp_config", "missing"));
        assertEquals(0, prefs.getLong(context, "missing"));
    }

    @Test
    public void launchesOutsideTheMainProcessAreNotCounted() {
        // A process name with a ":remote" suffix is not the main process, so recordSdkLaunch
        // stores nothing and leaves the cache null.
        ShadowApplication.setProcessName(context.getPackageName() + ":remote");
        DeviceInfo.recordSdkLaunch(context);
        assertEquals(0, LaunchPrefs.getInstance().getLong(context, "sdk_launch_count"));
        assertNull(DeviceInfo.cachedPreviousLaunchMs);
        // A null context gives 0 instead of throwing.
        assertEquals(0, DeviceInfo.getPreviousLaunchMs(null));
    }

    @Test
    public void unknownBatteryDiskAndHeadsetValues() {
        // With no sticky battery broadcast yet, the level is unknown and reads as -1.
        assertEquals(-1, DeviceInfo.getBatteryInfo(context).level);
        // A negative level stays -1, and status 99 matches no known state, so chargeState is 0.
        context.sendStickyBroadcast(battery(-1, 100, 99));
        DeviceInfo.BatteryInfo battery = DeviceInfo.getBatteryInfo(context);
        assertEquals(-1, battery.level);
        assertEquals(0, battery.chargeState);
        // A volume with zero blocks makes the total unknown, which is reported as -1.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 0, 0, 0);
        assertEquals(-1, DeviceInfo.getDiskInfo(context).totalBytes);
        DeviceInfo.HeadsetReceiver receiver = new DeviceInfo.HeadsetReceiver();
        // The receiver ignores an intent with another action, and also a headset state outside the
        // known values such as 5, so headsetState stays 0.
        receiver.onReceive(context, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("state", 1));
        receiver.onReceive(context, headset(5));
        assertEquals(0, DeviceInfo.headsetState);
    }

    @Test
    public void usagePercentIsClampedAndUnknownWithoutATotal() {
        // A total of 0 gives -1 instead of dividing by zero, and a used value above the total is
        // capped at 100.
        assertEquals(-1, DeviceInfo.usagePercent(1, 0));
        assertEquals(100, DeviceInfo.usagePercent(5, 4));
    }
}
