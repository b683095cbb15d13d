/*
 * Static entry points for Unity's AndroidJavaClass. Each one forwards to a single
 * SharedVariableClient that is created lazily on the first call and then reused, so contexts
 * passed on later calls are not used. getAllSerialized flattens the client's map into one string,
 * so C# callers receive a single string instead of a Java Map.
 */
package com.cyrator.sharedvar;

import android.content.Context;

import java.util.Map;

/**
 * Ponte estática para o Unity. Métodos chamados via AndroidJavaClass.
 *
 * Uso em C#:
 * <pre>
 *   AndroidJavaClass bridge = new AndroidJavaClass("com.cyrator.sharedvar.UnitySharedVarBridge");
 *   AndroidJavaObject ctx = unityPlayer.GetStatic&lt;AndroidJavaObject&gt;("currentActivity")
 *                                      .Call&lt;AndroidJavaObject&gt;("getApplicationContext");
 *   int v = bridge.CallStatic&lt;int&gt;("getInt", ctx, "modoVisao", 0);
 *   bridge.CallStatic("setInt", ctx, "modoVisao", 1);
 * </pre>
 */
public class UnitySharedVarBridge {

    /**
     * Shared by every bridge method; it is created and read only inside the synchronized client().
     */
    private static SharedVariableClient sClient;

    /**
     * The first caller's context builds the client, and that client keeps the first context's
     * resolver for its whole lifetime.
     */
    private static synchronized SharedVariableClient client(Context ctx) {
        if (sClient == null) {
            sClient = new SharedVariableClient(ctx);
        }
        return sClient;
    }

    // ---------------- leitura ----------------

    public static String get(Context ctx, String key, String defaultValue) {
        return client(ctx).get(key, defaultValue);
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        return client(ctx).getInt(key, defaultValue);
    }

    public static boolean getBool(Context ctx, String key, boolean defaultValue) {
        return client(ctx).getBool(key, defaultValue);
    }

    public static float getFloat(Context ctx, String key, float defaultValue) {
        return client(ctx).getFloat(key, defaultValue);
    }

    /** Retorna todas as variáveis serializadas como "key1=val1\nkey2=val2\n...". */
    public static String getAllSerialized(Context ctx) {
        // Each entry becomes "key=value\n", e.g. {a=1, b=2} gives "a=1\nb=2\n". The order follows
        // HashMap iteration, and '=' or newlines inside keys or values are not escaped.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : client(ctx).getAll().entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    // ---------------- escrita ----------------

    public static boolean set(Context ctx, String key, String value) {
        return client(ctx).set(key, value);
    }

    public static boolean setInt(Context ctx, String key, int value) {
        return client(ctx).setInt(key, value);
    }

    public static boolean setBool(Context ctx, String key, boolean value) {
        return client(ctx).setBool(key, value);
    }

    public static boolean setFloat(Context ctx, String key, float value) {
        return client(ctx).setFloat(key, value);
    }

    public static boolean delete(Context ctx, String key) {
        return client(ctx).delete(key);
    }

    public static boolean clear(Context ctx) {
        return client(ctx).clear();
    }
}
