/*
 * Saved-files tab of the library's songs in the mixed audio folder.
 */
package jn.app.mp3allinonepro.Fragment;

import jn.app.mp3allinonepro.MyApplication;

public class MixedMp3Fragment extends SavedSongsFragment {

    public MixedMp3Fragment() {
        super(MyApplication.MIXED_AUDIO_PATH);
    }
}
