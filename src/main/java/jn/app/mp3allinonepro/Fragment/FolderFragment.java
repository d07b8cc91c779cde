/*
 * Tab listing the parent folders of the library's songs. The folder map is rebuilt from
 * Library.getSongs on every refresh, before the adapter is notified.
 */
package jn.app.mp3allinonepro.Fragment;

import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import jn.app.mp3allinonepro.Adapter.FolderAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

/**
 * Shows every folder that holds songs, by name and path; refilled on library refreshes.
 */
public class FolderFragment extends LibraryListFragment {
    /**
     * Maps folder name to full path, ordered by name ignoring case. Two folders whose names differ
     * only in case share one key, and the later song's path replaces the earlier one.
     */
    private final Map<String, String> folders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Override
    RecyclerView.Adapter createAdapter() {
        return new FolderAdapter(folders);
    }

    @Override
    public void onLibraryRefreshed() {
        folders.clear();
        for (Song song : Library.getSongs()) {
            File folder = new File(song.getLocation()).getParentFile();
            folders.put(folder.getName(), folder.getPath());
        }
        // Called last so the adapter sees the refilled map.
        super.onLibraryRefreshed();
    }
}
