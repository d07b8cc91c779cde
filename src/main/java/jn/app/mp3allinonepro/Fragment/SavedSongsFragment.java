package jn.app.mp3allinonepro.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Sections.SaveSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

/**
 * A saved-files tab: the library's songs whose files lie in one folder; refilled on library
 * refreshes.
 */
public abstract class SavedSongsFragment extends Fragment implements Library.LibraryRefreshListener {
    private final String folder;
    private final List<Song> songs = new ArrayList<>();
    private HeterogeneousAdapter adapter;

    SavedSongsFragment(String folder) {
        this.folder = folder;
    }

    HeterogeneousAdapter.ListSection<Song> createSection(List<Song> songs) {
        return new SaveSection(songs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = new HeterogeneousAdapter().addSection(createSection(songs));
        FastScrollRecyclerView list = (FastScrollRecyclerView) view.findViewById(R.id.list);
        list.addItemDecoration(new DividerDecoration(getActivity()));
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    @Override
    public void onLibraryRefreshed() {
        songs.clear();
        for (Song song : Library.getSongs()) {
            if (folder.equals(new File(song.getLocation()).getParent())) songs.add(song);
        }
        adapter.notifyDataSetChanged();
    }
}
