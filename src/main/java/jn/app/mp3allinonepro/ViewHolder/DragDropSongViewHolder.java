package jn.app.mp3allinonepro.ViewHolder;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import java.util.List;

import jn.app.mp3allinonepro.PlayerController;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.SongListSection;
import jn.app.mp3allinonepro.Model.Song;

/**
 * A song row of a list: a tap plays the list from this row, the more button opens the given menu.
 */
public class DragDropSongViewHolder extends SongListSection.ViewHolder {

    public interface OnRemovedListener {
        void onItemRemoved(int position);
    }

    /**
     * The row, seen by subclasses (the parent holder keeps its own copy private).
     */
    protected final View itemView;
    private final List<Song> songList;
    private final int menuArray;

    public DragDropSongViewHolder(View itemView, List<Song> songList, int menuArray) {
        super(itemView, songList);
        this.itemView = itemView;
        this.songList = songList;
        this.menuArray = menuArray;
        itemView.findViewById(R.id.menuimage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuimage) {
            PopupMenu menu = new PopupMenu(itemView.getContext(), v, Gravity.END);
            String[] options = itemView.getResources().getStringArray(menuArray);
            for (int i = 0; i < options.length; i++) {
                menu.getMenu().add(Menu.NONE, i, i, options[i]);
            }
            menu.setOnMenuItemClickListener(this);
            menu.show();
        } else {
            PlayerController.setQueue(songList, index);
            PlayerController.begin();
        }
    }
}
