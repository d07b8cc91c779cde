package jn.app.mp3allinonepro.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import jn.app.mp3allinonepro.Adapter.FolderAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

/**
 * Shows every folder that holds songs, by name and path; refilled on library refreshes.
 */
public class FolderFragment extends Fragment implements Library.LibraryRefreshListener {
    private final Map<String, String> folders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private FolderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = new FolderAdapter(folders);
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
        folders.clear();
        for (Song song : Library.getSongs()) {
            File folder = new File(song.getLocation()).getParentFile();
            folders.put(folder.getName(), folder.getPath());
        }
        adapter.notifyDataSetChanged();
    }
}
