/*
 * Converts a String array to and from a Gson JSON array, passing null through unchanged in both
 * directions.
 */
package io.tormera.sdk;

import com.google.gson.Gson;

public final class StringArrayJsonConverter {
    public final Gson gson = new Gson();

    public final String serialize(String[] p) {
        if (p == null) {
            return null;
        }
        return gson.toJson(p);
    }

    public final String[] deserialize(String string) {
        if (string == null) {
            return null;
        }
        return gson.fromJson(string, String[].class);
    }
}
