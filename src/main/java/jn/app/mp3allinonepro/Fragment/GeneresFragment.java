/*
 * Shows the library's genres in a fast-scrolling vertical list that redraws whenever Library
 * reports a refresh. Unlike the album, artist and song fragments, it sets up no options menu, so
 * it offers no sort choice. The refresh listener is registered only from onResume to onPause.
 */
package jn.app.mp3allinonepro.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Sections.GenreSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.Utils.Themes;
import jn.app.mp3allinonepro.View.BackgroundDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;

public class GeneresFragment extends Fragment implements Library.LibraryRefreshListener {
    FastScrollRecyclerView list;//列表
    private HeterogeneousAdapter adapter;//适配器

    //生命周期
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);

        adapter = new HeterogeneousAdapter();
        // The single genre section is built once per view from Library.getGenres(); later
        // refreshes only call notifyDataSetChanged on the same adapter.
        adapter.addSection(new GenreSection(Library.getGenres()));

        list = (FastScrollRecyclerView)view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));//设置 弹出文本 颜色
        // Decorations run in order of addition, so the background is painted before the divider
        // drawn on the next line.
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
    @Override
    public void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        // The list was created in onCreateView, which precedes onResume, so this redraw always
        // finds an adapter.
        onLibraryRefreshed();
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));//设置 弹出文本 背景颜色
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));//设置 右侧 小方块 背景颜色
    }
    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume so no refresh callback arrives while the fragment
        // is paused.
        Library.removeRefreshListener(this);
    }

    //接口回调 重写方法
    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }
}
