/*
 * Pauses playback when the phone's call state changes. It reads the state extra from the
 * broadcast, and for ringing, off-hook and idle alike it pauses the player if it is currently
 * playing. Any exception raised while handling the broadcast is caught and ignored.
 */
package jn.app.mp3allinonepro.Reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import jn.app.mp3allinonepro.PlayerController;

public class IncommingCallReceiver extends BroadcastReceiver {
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // This is null when the intent carries no state extra; the resulting exception from
            // equals is caught below.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            //On Calling  media player has to be paused
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                }
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                }
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                }
            }
        } catch (Exception e) {

        }
    }
}
