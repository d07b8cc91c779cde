/*
 * Screen of the songs of the artist passed in the intent, titled with the artist's name; on each
 * refresh the songs are reread from Library.
 */
package jn.app.mp3allinonepro;

import android.os.Bundle;

import java.util.List;

import jn.app.mp3allinonepro.Model.Artist;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

/**
 * The songs of the artist given as "artist".
 */
public class ArtistActivity extends LibrarySongsActivity {
    private Artist artist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume, where the superclass's refresh calls readEntries with it.
        artist = getIntent().getParcelableExtra("artist");
        showEntries(artist.getArtistName());
    }

    @Override
    List<Song> readEntries() {
        return Library.getArtistSongEntries(artist);
    }
}
