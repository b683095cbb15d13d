package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * The device's media volume, as a fraction from 0 to 1, audio focus for the ad, and the headphone state.
 */
public class AudioController
{
    private AudioManager audioManager;

    /** The ad asks for focus while it plays; nothing is done when focus changes. */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> { };

    public void setAudioManager(Context context)
    {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestAudioFocus()
    {
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonAudioFocus()
    {
        audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    public float getDeviceVolume()
    {
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setDeviceVolume(float volume)
    {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
    }

    /** Wired, USB or Bluetooth headphones or headset among the current outputs. */
    public boolean getHeadphonesConnectedState()
    {
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    return true;
            }
        }
        return false;
    }
}
