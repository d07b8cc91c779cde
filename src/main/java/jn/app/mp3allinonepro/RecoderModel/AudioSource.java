/*
 * Maps each recording source choice to its MediaRecorder audio source constant.
 */
package jn.app.mp3allinonepro.RecoderModel;

import android.media.MediaRecorder;

public enum AudioSource {

    MIC,

    CAMCORDER;

    public int getSource() {
        switch (this) {
            // Any unmatched value falls through to the microphone source.
            default:
            case MIC:
                return MediaRecorder.AudioSource.MIC;
            case CAMCORDER:
                return MediaRecorder.AudioSource.CAMCORDER;
        }
    }

}
