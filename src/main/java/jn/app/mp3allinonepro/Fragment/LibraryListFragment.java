/*
 * Base of the library tabs. A subclass supplies the adapter, and this class puts it in a
 * fast-scroll list with dividers and theme colours. It listens to Library only between onResume
 * and onPause, and pulls a refresh on each resume so scans made while paused still show.
 * Subclasses that rebuild their data override onLibraryRefreshed and call super last to notify the
 * adapter.
 */
package jn.app.mp3allinonepro.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

/**
 * A tab showing one list of the library; follows library refreshes while resumed.
 */
public abstract class LibraryListFragment extends Fragment implements Library.LibraryRefreshListener {
    /**
     * Created in onCreateView; onLibraryRefreshed depends on it, which is satisfied because
     * onResume runs after the view is created.
     */
    private RecyclerView.Adapter adapter;

    abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = createAdapter();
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
        // Refreshes at once, because scans that finished while this tab was paused were not
        // delivered to it.
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops this tab from the static listener list so paused tabs get no callbacks.
        Library.removeRefreshListener(this);
    }

    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }
}
