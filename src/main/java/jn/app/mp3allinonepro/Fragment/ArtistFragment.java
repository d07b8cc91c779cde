/*
 * Shows the library's artists in a fast-scrolling vertical list with a sort menu. The list and its
 * single artist section are built in onCreateView. Between onResume and onPause the fragment
 * listens for Library refreshes and answers each one by redrawing the adapter. A sort pick is
 * written to the "artistsorting" preference key, and then Library.scanSortedArtists is called.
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
import jn.app.mp3allinonepro.Sections.ArtistSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.Utils.Prefs;
import jn.app.mp3allinonepro.Utils.Themes;
import jn.app.mp3allinonepro.View.BackgroundDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

public class ArtistFragment extends Fragment implements Library.LibraryRefreshListener {
    FastScrollRecyclerView list;//列表
    /**
     * Created again with each new view, holding only the ArtistSection built from
     * Library.getArtists() at that moment.
     */
    private HeterogeneousAdapter adapter;//列表 适配器

    //生命周期
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);

        adapter = new HeterogeneousAdapter();
        adapter.addSection(new ArtistSection(Library.getArtists()));

        list = (FastScrollRecyclerView)view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));//设置 弹出文本 颜色
        // Added before the divider, so each row's background is drawn underneath the divider line.
        list.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));//设置 歌曲背景颜色
        list.addItemDecoration(new DividerDecoration(getActivity()));//设置 歌曲 分隔线
        LinearLayoutManager lim = new LinearLayoutManager(getActivity());
        lim.setOrientation(LinearLayoutManager.VERTICAL);//垂直显示列表
        list.setLayoutManager(lim);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));//设置 弹出文本 背景颜色
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));//设置 右侧 小方块 背景颜色

        list.setAdapter(adapter);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means Library never calls back into a paused fragment.
        Library.addRefreshListener(this);
        // Redraws once straight away to cover any refresh that happened while the listener was
        // removed.
        onLibraryRefreshed();
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
    }
    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }

    //接口回调 重写
    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }

    //创建菜单
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.artist_sort_by, menu);
    }
    //创建
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for the system to call onCreateOptionsMenu and show the artist sort items.
        setHasOptionsMenu(true);
    }

    //菜单点击
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Four ids map to four sort keys and return true; an unknown id falls through to the
        // superclass, which decides whether it is consumed.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                SetsortBy("artist_sort_a_z");
                return true;
            case R.id.menu_sort_by_za:
                SetsortBy("artist_sort_z_a");
                return true;
            case R.id.menu_sort_by_number_of_songs:
                SetsortBy("artist_sort_no_song");
                return true;
            case R.id.menu_sort_by_number_of_albums:
                SetsortBy("artist_sort_no_album");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //设置 排序方式
    private void SetsortBy(String type){
        SharedPreferences mSharedPref=Prefs.getPrefs(getActivity());
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("artistsorting", type);
        // commit() is synchronous, so the chosen key, such as "artist_sort_no_album", is saved
        // before scanSortedArtists starts.
        editor.commit();
        Library.scanSortedArtists(getActivity());
    }
}
