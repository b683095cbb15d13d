/*
 * Reports device and network facts as plain strings: the carrier name from the telephony service,
 * the model from Build, and a one-word transport label from the connectivity service. The methods
 * share no state and can be called in any order.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

/** The mobile carrier, the device model and the kind of network in use. */
public class NetworkUtils
{
    public String getCarrierName(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public String getDeviceModel()
    {
        return Build.MODEL;
    }

    /** "wifi", "cellular", "ethernet", "other" for another transport, or "none" without an active network. */
    public String getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        // Without an active network the capabilities lookup is skipped; no network and a network
        // with no capabilities both read as "none".
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) return "none";
        // The first match wins, so a network that has both Wi-Fi and cellular transports reads as
        // "wifi".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "other";
    }
}
