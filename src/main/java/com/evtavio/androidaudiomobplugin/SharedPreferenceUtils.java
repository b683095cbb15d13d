package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences, where other SDKs of the app (e.g. a consent tool) keep their values.
 * A missing key reads as 0 or "".
 */
public class SharedPreferenceUtils
{
    private SharedPreferences preferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean HasSharedPreferenceValue(String key, Context context)
    {
        return preferences(context).contains(key);
    }

    public int ReadSharedPreferenceIntValue(String key, Context context)
    {
        return preferences(context).getInt(key, 0);
    }

    public String ReadSharedPreferenceStringValue(String key, Context context)
    {
        return preferences(context).getString(key, "");
    }
}
