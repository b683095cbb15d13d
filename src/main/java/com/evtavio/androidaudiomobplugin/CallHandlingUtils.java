package com.evtavio.androidaudiomobplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * Receives the phone-state broadcasts (registered by EvtavioAndroidPlugin.initializeAndroidPlugin) and hands each
 * new state to the game, which pauses or resumes the ad: UnitySendMessage(UNITY_GAME_OBJECT, "OnPhoneStateChanged",
 * state), with state TelephonyManager's "IDLE", "RINGING" or "OFFHOOK".
 */
public class CallHandlingUtils extends BroadcastReceiver
{
    /** The game object on the Unity side that takes the plug-in's messages. */
    public static final String UNITY_GAME_OBJECT = "EvtavioAndroidListener";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) return;
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnPhoneStateChanged", state);
    }
}
