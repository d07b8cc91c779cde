/*
 * Base of the saved-files tabs. Each subclass passes one folder path, and every refresh keeps the
 * library songs whose file sits directly in that folder. The songs are shown through the section
 * that createSection supplies.
 */
package jn.app.mp3allinonepro.Fragment;

import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Sections.SaveSection;

/**
 * A saved-files tab: the library's songs whose files lie in one folder; refilled on library
 * refreshes.
 */
public abstract class SavedSongsFragment extends LibraryListFragment {
    private final String folder;
    private final List<Song> songs = new ArrayList<>();

    SavedSongsFragment(String folder) {
        this.folder = folder;
    }

    /**
     * Subclasses may return another section kind over the same list.
     */
    HeterogeneousAdapter.ListSection<Song> createSection(List<Song> songs) {
        return new SaveSection(songs);
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return new HeterogeneousAdapter().addSection(createSection(songs));
    }

    @Override
    public void onLibraryRefreshed() {
        songs.clear();
        for (Song song : Library.getSongs()) {
            // Only the direct parent counts, matched as exact text, so a song in a subfolder of
            // folder is left out.
            if (folder.equals(new File(song.getLocation()).getParent())) songs.add(song);
        }
        super.onLibraryRefreshed();
    }
}
