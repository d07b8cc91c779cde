/*
 * Shows the library's albums in a fast-scrolling vertical list and lets the user choose their sort
 * order. onCreateView builds an adapter holding one album section and styles the list. onResume
 * registers this fragment for Library refresh callbacks and onPause unregisters it, so the adapter
 * is redrawn only while the fragment is resumed. A sort choice from the options menu is stored
 * under the "albumsorting" preference key, and then Library.scanSortedAlbums is started.
 */
package jn.app.mp3allinonepro.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Sections.AlbumSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.Utils.Prefs;
import jn.app.mp3allinonepro.Utils.Themes;
import jn.app.mp3allinonepro.View.BackgroundDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

public class AlbumFragment extends Fragment implements Library.LibraryRefreshListener {
    private FastScrollRecyclerView list;

    /**
     * Holds one AlbumSection, added when the view is created; refreshes reuse this section instead
     * of building a new one.
     */
    private HeterogeneousAdapter adapter;//列表适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        adapter = new HeterogeneousAdapter();
        adapter.addSection(new AlbumSection(Library.getAlbums()));

        list = (FastScrollRecyclerView)view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));//设置 弹出文本 颜色
        // Item decorations draw in the order they are added, so the background is painted first
        // and the divider lies on top of it.
        list.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));//设置 歌曲背景颜色
        list.addItemDecoration(new DividerDecoration(getActivity()));//设置 歌曲 分隔线
        LinearLayoutManager lim = new LinearLayoutManager(getActivity());
        lim.setOrientation(LinearLayoutManager.VERTICAL);//垂直 列表显示
        list.setLayoutManager(lim);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));//设置 弹出文本 背景颜色
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));//设置 右侧 小方块 背景颜色
        list.setAdapter(adapter);
        return view;
    }
    //重写生命周期
    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already run by now, so list and adapter are set when the refresh below
        // uses them.
        Library.addRefreshListener(this);
        // Forces one redraw on every resume, because refreshes fired while paused were not
        // delivered once the listener was removed.
        onLibraryRefreshed();
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));//设置 弹出文本 背景颜色
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));//设置 右侧 小方块 背景颜色
    }
    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }
    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }

    //菜单
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_sort_by, menu);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the album sort
        // menu does not appear.
        setHasOptionsMenu(true);
    }
    //选中菜单
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each recognised item stores its sort key and returns true to mark the click as handled;
        // any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                SetsortBy("album_sort_a_z");
                return true;
            case R.id.menu_sort_by_za:
                SetsortBy("album_sort_z_a");
                return true;
            case R.id.menu_sort_by_year:
                SetsortBy("album_year");
                return true;
            case R.id.menu_sort_by_artist:
                SetsortBy("album_artist");
                return true;
            case R.id.menu_sort_by_number_of_songs:
                SetsortBy("album_no_song");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //设置 排序方式
    private void SetsortBy(String type){
        SharedPreferences mSharedPref=Prefs.getPrefs(getActivity());
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("albumsorting", type);
        // commit() writes synchronously, so the new key is stored before the rescan starts; for
        // example, choosing Z-A stores "album_sort_z_a" and then calls scanSortedAlbums.
        editor.commit();
        Library.scanSortedAlbums(getActivity());
    }
}
