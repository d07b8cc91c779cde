package jn.app.mp3allinonepro.Sections;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.ViewHolder.DragDropSongViewHolder;

/**
 * Library songs: a tap plays the section's list from that row, the more button opens the song menu.
 */
public class SongSection extends HeterogeneousAdapter.ListSection<Song> {

    public static final int ID = 9123;

    public SongSection(@NonNull List<Song> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Song> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        return new DragDropSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false),
                getData(), R.array.queue_options_song);
    }
}
