/*
 * Wraps a ContentResolver so any app can read and write string variables held by
 * SharedVariableProvider at one base URI. Single-key reads and all writes go through
 * ContentResolver.call, which passes the key (and the value) in a Bundle. getAll instead walks a
 * query cursor of key/value rows. The typed helpers convert to and from text, so ints and floats
 * are stored as their string form and booleans as "1"/"0". A null key, a null result bundle or an
 * exception never reaches the caller: it gets the default, an empty map or false instead.
 */
package com.cyrator.sharedvar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Cliente da biblioteca. Use este facade a partir do Unity ou de qualquer outro app.
 *
 * Exemplo de uso:
 * <pre>
 *   SharedVariableClient client = new SharedVariableClient(context);
 *   client.setInt("modoVisao", 1);
 *   String v = client.get("modoVisao", "0");
 *   Map&lt;String,String&gt; todas = client.getAll();
 * </pre>
 */
public class SharedVariableClient {

    /**
     * Must match the provider's AUTHORITY and PATH_VARIABLES with no key segment, so query matches
     * the whole-collection case and getAll receives every row.
     */
    private static final String BASE_URI = "content://com.cyrator.sharedvar.provider/variables";
    private static final String TAG = "SVClient";
    private final ContentResolver mResolver;
    private final String mCallerPkg;

    public SharedVariableClient(Context context) {
        // Only the application context's resolver and the package name are kept; the package name
        // is used only in log lines.
        mResolver = context.getApplicationContext().getContentResolver();
        mCallerPkg = context.getPackageName();
        android.util.Log.i(TAG,
                "=== Client created === callerPkg=" + mCallerPkg
                        + " pid=" + android.os.Process.myPid()
                        + " baseUri=" + BASE_URI);
    }

    // ---------- leitura ----------

    public String get(String key) {
        return get(key, null);
    }

    /**
     * The key goes both as the call arg and as EXTRA_KEY; the provider prefers the extra and falls
     * back to arg. A missing key comes back as a bundle without EXTRA_VALUE, so raw is null and
     * the default is returned.
     */
    public String get(String key, String defaultValue) {
        if (key == null) {
            android.util.Log.w(TAG, "get: key is null");
            return defaultValue;
        }
        android.util.Log.d(TAG, "get() >> key=" + key
                + " default=" + defaultValue + " callerPkg=" + mCallerPkg);
        try {
            Bundle extras = new Bundle();
            extras.putString(SharedVariableProvider.EXTRA_KEY, key);
            Bundle result = mResolver.call(
                    Uri.parse(BASE_URI),
                    SharedVariableProvider.METHOD_GET,
                    key,
                    extras);

            // A null bundle is handled the same way as a key that is not stored.
            if (result == null) {
                android.util.Log.w(TAG, "get() << key=" + key + " resultBundle=NULL → using default=" + defaultValue);
                return defaultValue;
            }

            String raw = result.getString(SharedVariableProvider.EXTRA_VALUE);
            android.util.Log.d(TAG, "get() << key=" + key
                    + " rawValue=" + raw
                    + " resultBundleKeys=" + result.keySet()
                    + " returning=" + (raw != null ? raw : defaultValue));

            return raw != null ? raw : defaultValue;
        } catch (Exception e) {
            android.util.Log.e(TAG, "get() EXCEPTION key=" + key, e);
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            // The default is passed as text, so a missing key parses back into the default itself.
            // A stored value that is not an integer, e.g. "abc" or "1.5", throws
            // NumberFormatException and also yields the default; "7" yields 7.
            return Integer.parseInt(get(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBool(String key, boolean defaultValue) {
        String raw = get(key);
        if (raw == null) return defaultValue;
        // Only "1" or any casing of "true" count as true. Any other stored text, such as "yes" or
        // "", gives false rather than the default; the default is used only when the key is
        // absent.
        return "1".equals(raw) || "true".equalsIgnoreCase(raw);
    }

    public float getFloat(String key, float defaultValue) {
        try {
            // Same pattern as getInt. For example, a default of 0.5f is sent as "0.5", and an
            // unparsable stored value falls back to 0.5f.
            return Float.parseFloat(get(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Retorna todas as variáveis como Map. */
    public Map<String, String> getAll() {
        // Created before the query, so callers always get a map: empty if the cursor is null or a
        // column is missing, and partly filled if an exception occurs midway through the rows.
        Map<String, String> out = new HashMap<>();
        android.util.Log.d(TAG, "getAll() >> callerPkg=" + mCallerPkg);
        try (Cursor c = mResolver.query(
                Uri.parse(BASE_URI), null, null, null, null)) {
            if (c == null) {
                android.util.Log.w(TAG, "getAll() << cursor is NULL — provider unreachable?");
                return out;
            }
            // getColumnIndexOrThrow throws if the provider omits a column; the catch below turns
            // that into an empty map.
            int keyIdx = c.getColumnIndexOrThrow(SharedVariableProvider.COL_KEY);
            int valIdx = c.getColumnIndexOrThrow(SharedVariableProvider.COL_VALUE);
            while (c.moveToNext()) {
                out.put(c.getString(keyIdx), c.getString(valIdx));
            }
            android.util.Log.d(TAG, "getAll() << rowCount=" + out.size() + " keys=" + out.keySet());
        } catch (Exception e) {
            android.util.Log.e(TAG, "getAll() EXCEPTION", e);
        }
        return out;
    }

    // ---------- escrita ----------

    public boolean set(String key, String value) {
        if (key == null) {
            android.util.Log.w(TAG, "set: key is null");
            return false;
        }
        android.util.Log.d(TAG, "set() >> key=" + key
                + " value=" + value + " callerPkg=" + mCallerPkg);
        try {
            Bundle extras = new Bundle();
            extras.putString(SharedVariableProvider.EXTRA_KEY, key);
            // A null value is stored as the empty string, so a later get returns "" instead of the
            // caller's default.
            extras.putString(SharedVariableProvider.EXTRA_VALUE,
                    value == null ? "" : value);
            // The arg is null here because the provider's set branch reads the key only from
            // extras, unlike get and delete.
            Bundle result = mResolver.call(
                    Uri.parse(BASE_URI),
                    SharedVariableProvider.METHOD_SET,
                    null,
                    extras);
            // True only if the provider put "success"; it leaves that flag out when no key reached
            // it.
            boolean success = result != null && result.getBoolean("success", false);
            android.util.Log.d(TAG, "set() << key=" + key
                    + " success=" + success
                    + " resultBundle=" + (result != null ? result.keySet().toString() : "null"));
            return success;
        } catch (Exception e) {
            android.util.Log.e(TAG, "set() EXCEPTION key=" + key, e);
            return false;
        }
    }

    public boolean setInt(String key, int value) {
        return set(key, String.valueOf(value));
    }

    public boolean setBool(String key, boolean value) {
        // Writes the "1"/"0" form that getBool reads back as true/false.
        return set(key, value ? "1" : "0");
    }

    public boolean setFloat(String key, float value) {
        return set(key, String.valueOf(value));
    }

    public boolean delete(String key) {
        if (key == null) {
            android.util.Log.w(TAG, "delete: key is null");
            return false;
        }
        android.util.Log.d(TAG, "delete() >> key=" + key);
        try {
            Bundle extras = new Bundle();
            extras.putString(SharedVariableProvider.EXTRA_KEY, key);
            Bundle result = mResolver.call(
                    Uri.parse(BASE_URI),
                    SharedVariableProvider.METHOD_DELETE,
                    key,
                    extras);
            // The provider reports success for any non-null key, so deleting a key that was never
            // stored still returns true.
            boolean success = result != null && result.getBoolean("success", false);
            android.util.Log.d(TAG, "delete() << key=" + key + " success=" + success);
            return success;
        } catch (Exception e) {
            android.util.Log.e(TAG, "delete() EXCEPTION key=" + key, e);
            return false;
        }
    }

    public boolean clear() {
        android.util.Log.d(TAG, "clear() >> callerPkg=" + mCallerPkg);
        try {
            // Sends no extras; the provider's clear branch needs neither key nor value.
            Bundle result = mResolver.call(
                    Uri.parse(BASE_URI),
                    SharedVariableProvider.METHOD_CLEAR,
                    null,
                    null);
            boolean success = result != null && result.getBoolean("success", false);
            android.util.Log.d(TAG, "clear() << success=" + success);
            return success;
        } catch (Exception e) {
            android.util.Log.e(TAG, "clear() EXCEPTION", e);
            return false;
        }
    }
}
