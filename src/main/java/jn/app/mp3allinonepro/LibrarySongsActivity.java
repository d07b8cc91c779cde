package jn.app.mp3allinonepro;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

/**
 * A screen of some of the library's songs, read again on each library refresh while shown.
 */
public abstract class LibrarySongsActivity extends BaseActivity implements Library.LibraryRefreshListener {
    private final List<Song> entries = new ArrayList<>();
    private RecyclerView list;

    /**
     * The songs to show, as the library now holds them.
     */
    abstract List<Song> readEntries();

    protected void showEntries(String title) {
        list = showSongs(title, entries);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        onLibraryRefreshed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    @Override
    public void onLibraryRefreshed() {
        entries.clear();
        entries.addAll(readEntries());
        list.getAdapter().notifyDataSetChanged();
    }
}
