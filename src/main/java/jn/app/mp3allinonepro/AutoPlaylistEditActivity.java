package jn.app.mp3allinonepro;

import android.os.Bundle;

import jn.app.mp3allinonepro.Model.Playlist;

/**
 * Edits the rules of the auto playlist given as "auto-playlist"; it shows the playlist's name.
 */
public class AutoPlaylistEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Playlist playlist = getIntent().getParcelableExtra("auto-playlist");
        setTitle(playlist.getPlaylistName());
    }
}
