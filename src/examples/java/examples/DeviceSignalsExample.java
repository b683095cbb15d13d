/*
 * Sends a sticky battery broadcast, records the SDK launch twice and registers
 * DeviceInfo.HeadsetReceiver under a Robolectric Application, then prints each DeviceInfo getter.
 * The sticky battery intent is in place before getBatteryInfo runs. The headset broadcast is
 * delivered by idling the main looper before headsetState is printed.
 */
package examples;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import com.tornerel.tax.ad.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The host app's start of the device signals: records the launch, registers the headset receiver, reads the getters. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignalsExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so the intent stays available to later reads of ACTION_BATTERY_CHANGED: level 80
        // of scale 100, status charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // Called twice so the second call finds one launch already recorded; getPreviousLaunchMs
        // is printed further down.
        DeviceInfo.recordSdkLaunch(app);
        DeviceInfo.recordSdkLaunch(app);
        // registerReceiver returns the current sticky headset intent, or null if none was ever
        // sent, and that value goes straight to updateHeadsetState.
        DeviceInfo.updateHeadsetState(app.registerReceiver(new DeviceInfo.HeadsetReceiver(),
                new IntentFilter(Intent.ACTION_HEADSET_PLUG)));
        // This plug broadcast is not sticky, with state 1, and it reaches the receiver only when
        // the main looper is idled on the next line.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        DeviceInfo.BatteryInfo battery = DeviceInfo.getBatteryInfo(app);
        DeviceInfo.DiskInfo disk = DeviceInfo.getDiskInfo(app);
        DeviceInfo.RamInfo ram = DeviceInfo.getRamInfo(app);
        System.out.println("[tornerel] battery level=" + battery.level + " chargeState=" + battery.chargeState);
        System.out.println("[tornerel] disk total=" + disk.totalBytes + " used%=" + disk.usedPercent
                + " ram total=" + ram.totalBytes + " used%=" + ram.usedPercent);
        System.out.println("[tornerel] headsetState=" + DeviceInfo.headsetState + " deviceType=" + DeviceInfo.getDeviceType(app)
                + " darkMode=" + DeviceInfo.getDarkModeState(app) + " orientation=" + DeviceInfo.getScreenOrientation(app)
                + " airplane=" + DeviceInfo.getAirplaneModeState(app) + " vpn=" + DeviceInfo.getVpnState(app)
                + " proxy=" + DeviceInfo.getProxyState(app) + " sensors=" + DeviceInfo.getSensorCount(app));
        System.out.println("[tornerel] previousLaunchMs=" + DeviceInfo.getPreviousLaunchMs(app)
                + " sinceLaunchMs=" + DeviceInfo.getTimeSinceLaunchMs() + " targetSdk=" + DeviceInfo.getTargetSdkVersion(app));
        DeviceInfo.initAppSetId(app);
        System.out.println("[tornerel] appSetId=\"" + DeviceInfo.appSetId + "\" scope=" + DeviceInfo.appSetIdScope);
    }
}
