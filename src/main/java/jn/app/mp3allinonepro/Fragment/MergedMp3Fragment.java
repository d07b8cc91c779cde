/*
 * Saved-files tab of the library's songs in the merged audio folder.
 */
package jn.app.mp3allinonepro.Fragment;

import jn.app.mp3allinonepro.MyApplication;

public class MergedMp3Fragment extends SavedSongsFragment {

    public MergedMp3Fragment() {
        super(MyApplication.MERGED_AUDIO_PATH);
    }
}
