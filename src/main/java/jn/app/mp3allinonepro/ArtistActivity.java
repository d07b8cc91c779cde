package jn.app.mp3allinonepro;

import android.os.Bundle;

import jn.app.mp3allinonepro.Model.Artist;
import jn.app.mp3allinonepro.Model.Library;

/**
 * The songs of the artist given as "artist".
 */
public class ArtistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Artist artist = getIntent().getParcelableExtra("artist");
        showSongs(artist.getArtistName(), Library.getArtistSongEntries(artist));
    }
}
