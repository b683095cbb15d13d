package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the Google advertising id on a worker thread (the Play services call blocks and may not run on the main
 * thread). The game polls isFetchComplete, then reads the id: it is "" when the fetch failed, e.g. without Play
 * services.
 */
public class AdvertisingIdUtils
{
    private static final String TAG = "AdvertisingIdUtils";

    private volatile String advertisingIdString = "";
    private volatile boolean fetchComplete = false;

    public void fetchAdvertisingIdAsync(Context context)
    {
        fetchComplete = false;
        new Thread(() -> {
            String id = "";
            try {
                String fetched = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                if (fetched != null) id = fetched;
            } catch (Exception e) {
                Log.w(TAG, "Advertising id not available: " + e);
            }
            advertisingIdString = id;
            fetchComplete = true;
        }, "AdvertisingIdFetch").start();
    }

    public String getAdvertisingIdString()
    {
        return advertisingIdString;
    }

    public boolean isFetchComplete()
    {
        return fetchComplete;
    }
}
