/*
 * Process-wide helper that stores strings and longs in SharedPreferences, either in one fixed
 * private file or in a file the caller names. Every read and write holds the instance's lock and
 * goes through the application context, so callers may pass any Context. Writes use commit(),
 * which blocks until the value is stored. Every method swallows exceptions: a failed write is
 * dropped silently and a failed read returns the default.
 */
package com.tornerel.tax.ad;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchPrefs {
    /**
     * volatile makes the double-checked locking in getInstance work, so other threads never see a
     * partly built instance.
     */
    public static volatile LaunchPrefs instance;
    /**
     * Guards every method of the single instance, so reads and writes through this class never
     * interleave.
     */
    public Object lock = new Object();

    public static final String configKey1 = StringCodec.decode(new byte[]{});
    public static final String configKey2 = StringCodec.decode(new byte[]{});
    public static final String configKey3 = StringCodec.decode(new byte[]{});
    public static final String configKey4 = StringCodec.decode(new byte[]{});
    public static final String configKey5 = StringCodec.decode(new byte[]{});

    public static LaunchPrefs getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized(LaunchPrefs.class) {
                if (instance == null) {
                    instance = new LaunchPrefs();
                }
            }
        }

        return instance;
    }

    public void putString(Context context, String key, String value) {
        try {
            synchronized (lock) {
                SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("nath_ssp_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putString(key, value);
                // commit() writes synchronously, and its success result is ignored.
                mEditor.commit();
            }
        } catch (Exception e) {
        }
    }

    public void putLong(Context context, String key, long value) {
        try {
            synchronized (lock) {
                SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("nath_ssp_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putLong(key, value);
                mEditor.commit();
            }
        } catch (Exception e) {
        }
    }

    public long getLong(Context context, String key) {
        // A missing key and any exception both give 0, so a stored 0 looks the same as no value.
        long value = 0;
        try {
            synchronized (lock) {
                SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("nath_ssp_config", Context.MODE_PRIVATE);
                value = mSharedPreferences.getLong(key, 0);
            }
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    public String getString(Context context, String key) {
        String value = "";
        try {
            synchronized (lock) {
                SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("nath_ssp_config", Context.MODE_PRIVATE);
                // A missing key and any exception both give the empty string; getStringFromFile
                // below behaves the same way.
                value = mSharedPreferences.getString(key, "");
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }



    public void putStringToFile(Context context, String fileName, String key, String value) {
        try {
            synchronized (lock) {
                // The caller chooses the file name, so this method and getStringFromFile can reach
                // any of the app's private preference files, not only the fixed one.
                SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putString(key, value);
                mEditor.commit();
            }
        } catch (Exception e) {
        }
    }

    public String getStringFromFile(Context context, String fileName, String key) {
        String value = "";
        try {
            synchronized (lock) {
                SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                value = mSharedPreferences.getString(key, "");
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }


}
