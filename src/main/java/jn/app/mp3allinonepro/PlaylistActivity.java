package jn.app.mp3allinonepro;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Playlist;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.ViewHolder.DragDropSongViewHolder;
import jn.app.mp3allinonepro.ViewHolder.PlaylistSongViewHolder;

/**
 * The songs of the playlist given as "playlist"; a row's menu can remove it from the playlist.
 */
public class PlaylistActivity extends BaseActivity implements DragDropSongViewHolder.OnRemovedListener {

    private Playlist playlist;
    private List<Song> entries;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getIntent().getParcelableExtra("playlist");
        entries = Library.getPlaylistEntries(this, playlist);
        list = showSongs(playlist.getPlaylistName(), new HeterogeneousAdapter.ListSection<Song>(PlaylistSongViewHolder.class.hashCode(), entries) {
            @Override
            public EnhancedViewHolder<Song> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
                return new PlaylistSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false),
                        getData(), playlist, PlaylistActivity.this);
            }
        });
    }

    @Override
    public void onItemRemoved(int position) {
        Library.removePlaylistEntry(this, playlist, entries.remove(position));
        list.getAdapter().notifyItemRemoved(position);
        // The rows below are bound again, so each plays from its new position.
        list.getAdapter().notifyItemRangeChanged(position, entries.size() - position);
    }
}
