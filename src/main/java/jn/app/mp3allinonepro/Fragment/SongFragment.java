/*
 * Shows every song in the library in a fast-scrolling vertical list, with a menu to change the
 * sort order. onCreateView adds horizontal padding, builds the adapter with one song section and
 * styles the list. While the fragment is resumed it listens for Library refreshes and redraws the
 * adapter on each one. A sort pick is saved under the "songsorting" preference key, and then
 * Library.scanSortedSongs is called.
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
import jn.app.mp3allinonepro.Sections.SongSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.Utils.Prefs;
import jn.app.mp3allinonepro.Utils.Themes;
import jn.app.mp3allinonepro.View.BackgroundDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

public class SongFragment extends Fragment implements Library.LibraryRefreshListener {
    private FastScrollRecyclerView list;
    private HeterogeneousAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        //左右内边距
        int padding = (int)getActivity().getResources().getDimension(R.dimen.global_padding);
        view.setPadding(padding, 0, padding, 0);

        adapter = new HeterogeneousAdapter();
        // The adapter holds just this one section, made from Library.getSongs() when the view is
        // created.
        adapter.addSection(new SongSection(Library.getSongs()));

        list = (FastScrollRecyclerView)view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));//设置 弹出文本 颜色
        // The background decoration is added first, so it is drawn beneath the divider.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called and the song sort menu stays
        // hidden.
        setHasOptionsMenu(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already set list and adapter by now, so the refresh and color calls
        // below do not meet null fields.
        Library.addRefreshListener(this);
        // Redraws on every resume, since callbacks sent while the fragment was paused were missed
        // after removeRefreshListener.
        onLibraryRefreshed();
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));//设置 弹出文本 背景颜色
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));//设置 右侧 小方块 背景颜色
    }
    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(this);
    }
    //接口回调 刷新列表
    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }

    //排序菜单
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.song_sort_by, menu);
    }
    //点击排序
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Six ids each map to a sort key and return true to consume the click; any other item is
        // passed to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                SetsortBy("sort_a_z");
                return true;
            case R.id.menu_sort_by_za:
                SetsortBy("sort_z_a");
                return true;
            case R.id.menu_sort_by_year:
                SetsortBy("sort_year");
                return true;
            case R.id.menu_sort_by_duration:
                SetsortBy("sort_duration");
                return true;
            case R.id.menu_sort_by_artist:
                SetsortBy("sort_artist");
                return true;
            case R.id.menu_sort_by_album:
                SetsortBy("sort_album");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //设置排序
    private void SetsortBy(String type){
        SharedPreferences mSharedPref=Prefs.getPrefs(getActivity());
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("songsorting", type);
        // commit() saves synchronously, so a choice such as "sort_duration" is already stored when
        // scanSortedSongs begins.
        editor.commit();
        Library.scanSortedSongs(getActivity());
    }
}
