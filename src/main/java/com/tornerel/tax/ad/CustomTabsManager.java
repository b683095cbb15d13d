/*
 * Keeps one process-wide Custom Tabs binding state and picks a browser package to bind to.
 * bindService moves state from IDLE to BINDING, builds a candidate list from the caller's
 * packages, a fixed preferred list, the default handler for a web link and every package offering
 * the Custom Tabs service, asks CustomTabsClient to pick one, then binds through a
 * CustomTabsConnection that later sets CONNECTED. Each failure after BINDING also ends in
 * CONNECTED with no client, so later calls are refused until a disconnect resets state to IDLE.
 */
package com.tornerel.tax.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.tornerel.tax.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomTabsManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public volatile static CustomTabsManager instance;
    
    public static final int STATE_IDLE = 0;
    public static final int STATE_BINDING = 1;
    public static final int STATE_CONNECTED = 2;

    public CustomTabsClient client;
    public CustomTabsSession session;
    public CustomTabsServiceConnection serviceConnection;
    public volatile int state = STATE_IDLE;
    public String browserPackage;

    public static final List<String> preferredPackages = Arrays.asList(
            "com.android.chrome"
    );

    public static CustomTabsManager getInstance() {
        if (instance == null) {
            synchronized (CustomTabsManager.class) {
                if (instance == null) {
                    instance = new CustomTabsManager();
                }
            }
        }
        return instance;
    }

    public static void bindService(Context context, List<String> packageList, boolean warmUp) {
        if (context == null) {
            LogUtil.w("CustomTabsManager", "startService: context is null");
            return;
        }

        CustomTabsManager manager = getInstance();
        Context appContext = context.getApplicationContext();

        // Both BINDING and CONNECTED refuse, including a CONNECTED left behind by a failed
        // attempt.
        if (manager.state != STATE_IDLE) {
            LogUtil.w("CustomTabsManager", "bindService: state is not IDLE");
            return;
        }

        if (appContext == null) {
            LogUtil.w("CustomTabsManager", "bindService: context is null");
            return;
        }

        manager.state = STATE_BINDING;

        try {
            Context safeContext = appContext.getApplicationContext();
            PackageManager pm = safeContext.getPackageManager();

            ArrayList<String> allPackages = new ArrayList<>();
            // A null packageList throws here, inside the try; the catch below leaves
            // browserPackage null and the attempt ends as "no browser".
            for (String pkg : packageList) {
                // Caller entries go first, skipping empty strings and duplicates, so they keep
                // their priority order.
                if (!TextUtils.isEmpty(pkg) && !allPackages.contains(pkg)) {
                    allPackages.add(pkg);
                }
            }
            // Added without a duplicate check, so a preferred package the caller already gave
            // appears twice.
            allPackages.addAll(CustomTabsManager.preferredPackages);

            // Resolving a generic https view intent finds the user's default browser and adds it
            // as a candidate.
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com"));
            if (pm != null) {
                ResolveInfo defaultViewHandler = pm.resolveActivity(activityIntent, 0);
                if (defaultViewHandler != null && defaultViewHandler.activityInfo != null) {
                    String defaultPackage = defaultViewHandler.activityInfo.packageName;
                    if (!allPackages.contains(defaultPackage)) {
                        allPackages.add(defaultPackage);
                    }
                }
            }

            if (pm != null) {
                // Packages exposing the Custom Tabs service are appended last, so the earlier
                // entries keep priority.
                Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
                List<ResolveInfo> resolveInfoList = pm.queryIntentServices(serviceIntent, 0);
                if (resolveInfoList != null) {
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        if (resolveInfo.serviceInfo != null) {
                            String pkg = resolveInfo.serviceInfo.packageName;
                            if (!allPackages.contains(pkg)) {
                                allPackages.add(pkg);
                            }
                        }
                    }
                }
            }

            // With ignoreDefault true the library follows list order instead of trying the default
            // handler first, and returns null when no listed package supports Custom Tabs.
            manager.browserPackage = CustomTabsClient.getPackageName(safeContext, allPackages, true);
        } catch (Throwable e) {
            LogUtil.e("CustomTabsManager", "getPackageName failed: " + e.getMessage(), e);
            manager.browserPackage = null;
        }

        if (TextUtils.isEmpty(manager.browserPackage)) {
            LogUtil.w("CustomTabsManager", "No browser supports Custom Tabs");
            // CONNECTED without a client marks the attempt finished, so later calls return early
            // instead of retrying.
            manager.state = STATE_CONNECTED;
            return;
        }

        LogUtil.d("CustomTabsManager", "Binding to Custom Tabs service: " + manager.browserPackage);
        manager.serviceConnection = new CustomTabsConnection(manager, warmUp);
        
        boolean bound = false;
        try {
            // The application context is used so the binding does not depend on the caller's own
            // context.
            bound = CustomTabsClient.bindCustomTabsService(appContext, manager.browserPackage, manager.serviceConnection);
        } catch (Throwable e) {
            LogUtil.e("CustomTabsManager", "bindCustomTabsService exception: " + e.getMessage(), e);
            manager.state = STATE_CONNECTED;
            manager.serviceConnection = null;
        }

        // Also reached after an exception, since bound stays false; on success state stays BINDING
        // until the connection callback runs.
        if (!bound) {
            LogUtil.w("CustomTabsManager", "bindCustomTabsService returned false");
            manager.state = STATE_CONNECTED;
            manager.serviceConnection = null;
            return;
        }
    }
}
