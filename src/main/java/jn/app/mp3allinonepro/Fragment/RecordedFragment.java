/*
 * Saved-files tab of the library's songs in the recorded audio folder.
 */
package jn.app.mp3allinonepro.Fragment;

import jn.app.mp3allinonepro.MyApplication;

public class RecordedFragment extends SavedSongsFragment {

    public RecordedFragment() {
        super(MyApplication.RECORDED_AUDIO_PATH);
    }
}
