/*
 * Robolectric tests that SharedVariableClient, the content URIs under VARIABLES and
 * UnitySharedVarBridge all read and write one store. That store is the "shared_vars"
 * SharedPreferences file, which keeps every value as a string. Each test works on a fresh
 * application, so counts such as four keys start from an empty store.
 */
package com.cyrator.sharedvar;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedVariableTest {
    /**
     * The collection URI; appending a key gives the URI of one variable, as the insert result
     * shows.
     */
    private static final Uri VARIABLES = Uri.parse("content://com.cyrator.sharedvar.provider/variables");
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the "value" column of the first row, or null when the cursor is empty;
     * try-with-resources closes the cursor.
     */
    private String queryValue(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("value")) : null;
        }
    }

    @Test
    public void clientStoresInTheProvidersPreferences() {
        SharedVariableClient client = new SharedVariableClient(context);
        assertTrue(client.set("name", "ana"));
        assertTrue(client.setInt("level", 3));
        assertTrue(client.setBool("sound", true));
        assertTrue(client.setFloat("speed", 1.5f));
        assertEquals("ana", client.get("name"));
        assertEquals(3, client.getInt("level", 0));
        assertTrue(client.getBool("sound", false));
        assertEquals(1.5f, client.getFloat("speed", 0f), 0f);
        // The int 3 was written as the string "3", so typed setters convert before storing.
        assertEquals("3", context.getSharedPreferences("shared_vars", Context.MODE_PRIVATE).getString("level", null));
        Map<String, String> all = client.getAll();
        assertEquals(4, all.size());
        assertTrue(client.delete("name"));
        assertNull(client.get("name"));
        assertTrue(client.clear());
        assertTrue(client.getAll().isEmpty());
    }

    @Test
    public void uriOperationsSeeTheSameStore() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", "mode");
        values.put("value", "1");
        Uri inserted = resolver.insert(VARIABLES, values);
        // Insert returns the item URI, VARIABLES plus "/mode", which the later update, query and
        // delete calls use.
        assertEquals(Uri.withAppendedPath(VARIABLES, "mode"), inserted);
        assertEquals("1", new SharedVariableClient(context).get("mode"));
        ContentValues update = new ContentValues();
        update.put("value", "2");
        assertEquals(1, resolver.update(inserted, update, null, null));
        assertEquals("2", queryValue(inserted));
        // On the collection URI the first row is the only variable left, so it also reads "2".
        assertEquals("2", queryValue(VARIABLES));
        // Update on the collection URI changes nothing and returns 0; only item URIs are updated.
        assertEquals(0, resolver.update(VARIABLES, update, null, null));
        // Insert on an item URI is refused with null.
        assertNull(resolver.insert(inserted, values));
        assertEquals(1, resolver.delete(inserted, null, null));
        // The second delete finds no row, so it returns 0 rather than failing.
        assertEquals(0, resolver.delete(inserted, null, null));
        assertNull(queryValue(inserted));
    }

    @Test
    public void unityBridgeSharesTheStoreAndSerializesIt() {
        assertTrue(UnitySharedVarBridge.set(context, "a", "x"));
        assertTrue(UnitySharedVarBridge.setInt(context, "b", 7));
        assertEquals("x", new SharedVariableClient(context).get("a"));
        assertEquals(7, UnitySharedVarBridge.getInt(context, "b", 0));
        String serialized = UnitySharedVarBridge.getAllSerialized(context);
        // Each entry is serialized as "key=value\n"; contains is used so the order of entries
        // isn't assumed.
        assertTrue(serialized, serialized.contains("a=x\n") && serialized.contains("b=7\n"));
        assertTrue(UnitySharedVarBridge.clear(context));
        // An empty store serializes to the empty string, not a lone newline.
        assertEquals("", UnitySharedVarBridge.getAllSerialized(context));
    }

    @Test
    public void errorPathsFallBackToDefaults() {
        SharedVariableClient client = new SharedVariableClient(context);
        // A null key is refused with false, and the getter below returns its default for it.
        assertFalse(client.set(null, "v"));
        assertEquals("d", client.get(null, "d"));
        assertEquals("d", client.get("absent", "d"));
        assertEquals(5, client.getInt("absent", 5));
        assertTrue(client.getBool("absent", true));
        client.set("word", "abc");
        // "abc" can't be read as a number, so getInt and getFloat fall back to their defaults.
        assertEquals(9, client.getInt("word", 9));
        assertEquals(2.5f, client.getFloat("word", 2.5f), 0f);
        // Unlike the numeric getters, getBool doesn't return the default true for "abc": it yields
        // false.
        assertFalse(client.getBool("word", true));
    }
}
