/*
 * Registering and releasing work as a pair that shares the receiver field. Registering twice keeps
 * the first receiver, and releasing when nothing is registered does nothing. The receiver decides
 * whether a headset is now connected, starts SCO and switches routing when it is, and stops SCO on
 * a disconnect. setSco is static and needs no instance.
 */
package com.pelvador.vhlive.utils.net;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.pelvador.vhlive.base.MyApplication;

/**
 * Follows wired and Bluetooth headsets while a room is open, and routes the audio through the
 * headset (SCO) when one comes and back to the speaker when it goes.
 */
public class HeadsetUtil {
    /**
     * Non-null exactly while a receiver is registered, and both methods check it.
     */
    private BroadcastReceiver receiver;

    public void registerHeadsetReceiver() {
        // A repeated call returns here, so the same broadcast is never handled by two receivers.
        if (receiver != null) {
            return;
        }
        // Uses the application context, so the registration is not tied to any one screen. Release
        // unregisters through the same context.
        final Context context = MyApplication.getContext();
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected;
                if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    // The wired plug broadcast uses state 1 for plugged in. A missing extra counts
                    // as unplugged.
                    connected = intent.getIntExtra("state", 0) == 1;
                } else {
                    // Any other action here is the Bluetooth connection change. Only
                    // STATE_CONNECTED counts as connected, so the connecting and disconnecting
                    // states take the other branch.
                    connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
                }
                if (connected) {
                    audioManager.startBluetoothSco();
                    setSco(audioManager);
                } else if (audioManager.isBluetoothScoOn()) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                }
            }
        };
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void releaseHeadsetReceiver() {
        if (receiver != null) {
            MyApplication.getContext().unregisterReceiver(receiver);
            // Clearing the field lets a later registerHeadsetReceiver register again.
            receiver = null;
        }
    }

    /**
     * Puts the call audio on the headset link.
     */
    public static void setSco(AudioManager audioManager) {
        // Sets communication mode first, then turns SCO on and the speakerphone off.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }
}
