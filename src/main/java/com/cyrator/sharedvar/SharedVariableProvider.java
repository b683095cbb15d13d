/*
 * Stores every variable as a string in one private SharedPreferences file, "shared_vars", and
 * exposes it in two ways. The call method dispatches on the names get, set, delete and clear,
 * reads key and value from Bundle extras, and marks completed writes with a "success" boolean. The
 * standard query, insert, update and delete map onto the same preferences through a UriMatcher
 * that tells the collection URI from a per-key URI. Writes use apply(), so they are visible in
 * memory at once and reach disk later. set, insert, update and a delete that removed something
 * notify a URI; call-based delete and clear send no notification.
 */
package com.cyrator.sharedvar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * ContentProvider que serve como persistência única de variáveis para todos os
 * clientes (apps + builds do Unity no mesmo dispositivo).
 *
 * URI base:   content://com.cyrator.sharedvar.provider/variables
 * URIs finas: content://com.cyrator.sharedvar.provider/variables/&lt;key&gt;
 *
 * Colunas retornadas em queries: key, value.
 */
public class SharedVariableProvider extends ContentProvider {

    private static final String TAG = "SVProvider";
    public static final String AUTHORITY = "com.cyrator.sharedvar.provider";
    public static final String PATH_VARIABLES = "variables";

    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";

    // Method names para o ContentResolver.call
    public static final String METHOD_GET = "get";
    public static final String METHOD_SET = "set";
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_CLEAR = "clear";

    // Extras para os métodos acima
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_VALUE = "value";

    /**
     * Match codes for the URI_MATCHER; an unmatched URI gives UriMatcher.NO_MATCH.
     */
    private static final int CODE_ALL = 1;
    private static final int CODE_KEY = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, PATH_VARIABLES, CODE_ALL);
        // "*" matches exactly one path segment. So ".../variables/modoVisao" gives CODE_KEY, while
        // ".../variables/a/b" matches nothing.
        URI_MATCHER.addURI(AUTHORITY, PATH_VARIABLES + "/*", CODE_KEY);
    }

    /**
     * Looked up by name on every use, so all branches read and write the same "shared_vars" file.
     */
    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(
                "shared_vars",
                android.content.Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "=== Provider created === pkg=" + getContext().getPackageName()
                + " pid=" + android.os.Process.myPid()
                + " thread=" + Thread.currentThread().getName());
        // No setup is needed; the preferences are opened lazily through prefs().
        return true;
    }

    // ----------- ContentResolver.call: a forma principal de uso -----------

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.d(TAG, "call() method=" + method + " arg=" + arg
                + " extrasKeys=" + (extras != null ? extras.keySet().toString() : "null")
                + " callingPkg=" + getCallingPackage() + " pid=" + android.os.Process.myPid());

        // Unknown methods and missing keys return this bundle empty, which the client treats as
        // "not found" or as failure.
        Bundle result = new Bundle();
        switch (method) {
            case METHOD_GET: {
                // EXTRA_KEY wins when present; otherwise the arg string is used.
                String key = extras != null ? extras.getString(EXTRA_KEY, arg) : arg;
                if (key == null) {
                    Log.w(TAG, "call(get): key is null — returning empty bundle");
                } else {
                    String val = prefs().getString(key, null);
                    Log.d(TAG, "call(get) key=" + key
                            + " found=" + (val != null)
                            + " value=" + val
                            + " storeSize=" + prefs().getAll().size()
                            + " storeKeys=" + prefs().getAll().keySet());
                    // Leaving EXTRA_VALUE out for an absent key is how the client knows to use its
                    // default.
                    if (val != null) result.putString(EXTRA_VALUE, val);
                }
                break;
            }
            case METHOD_SET: {
                String key = extras != null ? extras.getString(EXTRA_KEY) : null;
                // A missing value becomes "", matching the client, which also sends "" for null.
                String val = extras != null ? extras.getString(EXTRA_VALUE, "") : "";
                if (key == null) {
                    Log.w(TAG, "call(set): EXTRA_KEY missing from extras — write ignored");
                } else {
                    // apply() updates the in-memory map immediately, so a get right after this in
                    // the same process already sees the new value.
                    prefs().edit().putString(key, val).apply();
                    Log.d(TAG, "call(set) key=" + key + " val=" + val
                            + " storeSize=" + prefs().getAll().size()
                            + " storeKeys=" + prefs().getAll().keySet());
                    // Notifies the per-key URI; observers registered on the base URI with
                    // descendants enabled also receive it.
                    Uri uri = Uri.parse(
                            "content://" + AUTHORITY + "/" + PATH_VARIABLES + "/" + key);
                    getContext().getContentResolver().notifyChange(uri, null);
                    result.putBoolean("success", true);
                }
                break;
            }
            case METHOD_DELETE: {
                String key = extras != null ? extras.getString(EXTRA_KEY, arg) : arg;
                if (key == null) {
                    Log.w(TAG, "call(delete): key is null");
                } else {
                    prefs().edit().remove(key).apply();
                    Log.d(TAG, "call(delete) key=" + key
                            + " storeSize=" + prefs().getAll().size());
                    // Reported as success even when the key was not present.
                    result.putBoolean("success", true);
                }
                break;
            }
            case METHOD_CLEAR: {
                // Counted before clearing, only for the log line.
                int countBefore = prefs().getAll().size();
                prefs().edit().clear().apply();
                Log.d(TAG, "call(clear) clearedCount=" + countBefore);
                result.putBoolean("success", true);
                break;
            }
            default:
                Log.w(TAG, "call(): unknown method=" + method);
                break;
        }
        Log.d(TAG, "call() returning bundle keys=" + result.keySet());
        return result;
    }

    // ----------- CRUD absolutos do ContentProvider -----------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Projection, selection, selectionArgs and sortOrder are ignored; the columns are always
        // key and value.
        MatrixCursor cursor = new MatrixCursor(new String[] { COL_KEY, COL_VALUE });
        Map<String, ?> all = prefs().getAll();
        if (URI_MATCHER.match(uri) == CODE_KEY) {
            // The last path segment comes back decoded, so a key that insert path-encoded into the
            // URI is read back as the original text.
            String key = uri.getLastPathSegment();
            String val = prefs().getString(key, null);
            Log.d(TAG, "query(single) key=" + key + " found=" + (val != null) + " val=" + val);
            if (val != null) {
                cursor.addRow(new Object[] { key, val });
            }
        } else {
            Log.d(TAG, "query(all) storeSize=" + all.size());
            for (Map.Entry<String, ?> e : all.entrySet()) {
                // String.valueOf turns any non-string entry in the file into text, so the cursor's
                // value column is always a string.
                cursor.addRow(new Object[] { e.getKey(), String.valueOf(e.getValue()) });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The same collection type is returned for the per-key URI as well.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + PATH_VARIABLES;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on the collection URI. An existing key is overwritten, and a
        // null value is stored as "".
        if (URI_MATCHER.match(uri) != CODE_ALL || values == null) {
            Log.w(TAG, "insert: bad URI or null values — uri=" + uri);
            return null;
        }
        String key = values.getAsString(COL_KEY);
        if (key == null) {
            Log.w(TAG, "insert: missing key");
            return null;
        }
        String val = values.getAsString(COL_VALUE);
        prefs().edit().putString(key, val == null ? "" : val).apply();
        Log.d(TAG, "insert key=" + key + " val=" + val
                + " storeSize=" + prefs().getAll().size());
        // withAppendedPath encodes the key as one segment, so a key containing "/" still forms a
        // URI that matches CODE_KEY.
        Uri newUri = Uri.withAppendedPath(
                Uri.parse("content://" + AUTHORITY + "/" + PATH_VARIABLES), key);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Only a per-key URI is accepted, and selection is ignored. The count is always 1, even
        // when the key did not exist before and is created here.
        if (URI_MATCHER.match(uri) != CODE_KEY || values == null) {
            Log.w(TAG, "update: bad URI or null values — uri=" + uri);
            return 0;
        }
        String key = uri.getLastPathSegment();
        String val = values.getAsString(COL_VALUE);
        prefs().edit().putString(key, val == null ? "" : val).apply();
        Log.d(TAG, "update key=" + key + " val=" + val
                + " storeSize=" + prefs().getAll().size());
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int removed;
        // A per-key URI removes one entry and returns 1 or 0. Any other URI, including one that
        // does not match, clears the whole file and returns the previous count; for example, 3
        // stored entries give 3.
        if (URI_MATCHER.match(uri) == CODE_KEY) {
            String key = uri.getLastPathSegment();
            if (prefs().contains(key)) {
                prefs().edit().remove(key).apply();
                removed = 1;
            } else {
                removed = 0;
            }
            Log.d(TAG, "delete(single) key=" + key + " removed=" + removed);
        } else {
            removed = prefs().getAll().size();
            prefs().edit().clear().apply();
            Log.d(TAG, "delete(all) removed=" + removed);
        }
        // Observers are told only when something was actually removed.
        if (removed > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return removed;
    }
}
