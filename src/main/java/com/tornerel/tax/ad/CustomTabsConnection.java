/*
 * Handles the Custom Tabs service connection for CustomTabsManager by writing the manager's public
 * fields directly. On connect it stores the client, opens a session whose callback only logs
 * navigation events, marks the manager connected and, if asked, warms up the browser. On
 * disconnect it clears client and session and returns the manager to idle, so bindService can run
 * again.
 */
package com.tornerel.tax.ad;

import android.content.ComponentName;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.tornerel.tax.log.LogUtil;

public class CustomTabsConnection extends CustomTabsServiceConnection {
    public final CustomTabsManager manager;
    /**
     * Fixed at bind time; when true, warmup is requested right after the session is created.
     */
    public final boolean warmUp;

    public CustomTabsConnection(CustomTabsManager manager, boolean warmUp) {
        this.manager = manager;
        this.warmUp = warmUp;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, 
                                             CustomTabsClient client) {
        LogUtil.d("CustomTabsManager", "Custom Tabs service connected");

        manager.client = client;
        // The callback only logs, at debug for normal events and warning for failed or aborted
        // ones; navigation events never change the manager's state.
        manager.session = client.newSession(new CustomTabsCallback() {
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                switch (navigationEvent) {
                    case NAVIGATION_STARTED:
                        LogUtil.d("CustomTabsManager", "onNavigationEvent: NAVIGATION_STARTED");
                        break;
                    case NAVIGATION_FINISHED:
                        LogUtil.d("CustomTabsManager", "onNavigationEvent: NAVIGATION_FINISHED");
                        break;
                    case NAVIGATION_FAILED:
                        LogUtil.w("CustomTabsManager", "onNavigationEvent: NAVIGATION_FAILED");
                        break;
                    case NAVIGATION_ABORTED:
                        LogUtil.w("CustomTabsManager", "onNavigationEvent: NAVIGATION_ABORTED");
                        break;
                    case TAB_SHOWN:
                        LogUtil.d("CustomTabsManager", "onNavigationEvent: TAB_SHOWN");
                        break;
                    case TAB_HIDDEN:
                        LogUtil.d("CustomTabsManager", "onNavigationEvent: TAB_HIDDEN");
                        break;
                    default:
                        LogUtil.v("CustomTabsManager", "onNavigationEvent: " + navigationEvent);
                        break;
                }
            }
        });

        // Written after client and session; because state is volatile, a thread that reads
        // CONNECTED here also sees those two assignments.
        manager.state = CustomTabsManager.STATE_CONNECTED;

        if (warmUp) {
            // Zero passes no flags to warmup.
            client.warmup(0);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.d("CustomTabsManager", "Custom Tabs service disconnected");
        manager.client = null;
        manager.session = null;
        // Going back to IDLE is what lets bindService's state check pass on its next call.
        manager.state = CustomTabsManager.STATE_IDLE;
    }
}
