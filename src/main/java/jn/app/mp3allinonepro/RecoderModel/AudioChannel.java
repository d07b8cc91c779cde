/*
 * Maps each recording channel choice to its AudioFormat input channel mask.
 */
package jn.app.mp3allinonepro.RecoderModel;

import android.media.AudioFormat;

public enum AudioChannel {

    STEREO,

    MONO;

    public int getChannel() {
        switch (this) {
            // The default label falls through to stereo.
            default:
            case STEREO:
                return AudioFormat.CHANNEL_IN_STEREO;
            case MONO:
                return AudioFormat.CHANNEL_IN_MONO;
        }
    }

}
