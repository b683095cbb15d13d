// Stand-in for the Unity game engine's player class (not rebuilt here): the game's activity and its message entry.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    /** The game's activity, set by the host (examples and tests). */
    public static Activity currentActivity;

    /** The game receives a message: here each one is logged under TAG as "gameObject.method(message)". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
