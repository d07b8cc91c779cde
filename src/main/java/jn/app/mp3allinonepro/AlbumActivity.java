package jn.app.mp3allinonepro;

import android.os.Bundle;

import jn.app.mp3allinonepro.Model.Album;
import jn.app.mp3allinonepro.Model.Library;

/**
 * The songs of the album given as "album".
 */
public class AlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Album album = getIntent().getParcelableExtra("album");
        showSongs(album.getAlbumName(), Library.getAlbumEntries(album));
    }
}
