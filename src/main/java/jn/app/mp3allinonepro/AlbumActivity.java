/*
 * Screen of the songs of the album passed in the intent, titled with the album's name; on each
 * refresh the songs are reread from Library.
 */
package jn.app.mp3allinonepro;

import android.os.Bundle;

import java.util.List;

import jn.app.mp3allinonepro.Model.Album;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

/**
 * The songs of the album given as "album".
 */
public class AlbumActivity extends LibrarySongsActivity {
    private Album album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume, where the superclass's refresh calls readEntries with it.
        album = getIntent().getParcelableExtra("album");
        showEntries(album.getAlbumName());
    }

    @Override
    List<Song> readEntries() {
        return Library.getAlbumEntries(album);
    }
}
