/*
 * Playlist tab with one PlaylistSection over Library's playlist list. Rescans refill that list in
 * place, so the base refresh only needs to notify the adapter.
 */
package jn.app.mp3allinonepro.Fragment;

import android.support.v7.widget.RecyclerView;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Sections.PlaylistSection;

/**
 * Shows the playlists.
 */
public class PlaylistFragment extends LibraryListFragment {

    @Override
    RecyclerView.Adapter createAdapter() {
        return new HeterogeneousAdapter().addSection(new PlaylistSection(Library.getPlaylists()));
    }
}
