/*
 * Row holder for one song inside a playlist, with a popup menu of actions. The constructor picks
 * the menu options depending on whether the playlist is automatic. A click then dispatches on the
 * item id: queue the song next or last, open its artist or album screen, or handle id 4. For id 4,
 * an automatic playlist offers adding the song elsewhere, while a normal one reports the removal
 * to the supplied listener.
 */
package jn.app.mp3allinonepro.ViewHolder;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

import jn.app.mp3allinonepro.AlbumActivity;
import jn.app.mp3allinonepro.ArtistActivity;
import jn.app.mp3allinonepro.Fragment.Navigate;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Playlist;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.PlayerController;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Sections.AutoPlaylist;
import jn.app.mp3allinonepro.Utils.PlaylistDialog;

public class PlaylistSongViewHolder extends DragDropSongViewHolder {

    private OnRemovedListener removedListener;
    /**
     * Set once from the playlist's type; it is the only thing deciding what menu id 4 does.
     */
    private boolean isReferenceAuto;

    public PlaylistSongViewHolder(View itemView, List<Song> entries, Playlist reference, OnRemovedListener listenerRemoved) {
        // The same instanceof test fills isReferenceAuto just below, so the menu resource and the
        // case 4 behaviour always agree.
        super(itemView, entries, reference instanceof AutoPlaylist ? R.array.edit_auto_playlist_options : R.array.edit_playlist_options);
        this.removedListener = listenerRemoved;
        this.isReferenceAuto = reference instanceof AutoPlaylist;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Stays true for ids 0 to 4; any other id falls through to default and returns false,
        // telling the caller the click was not handled.
        boolean clicked = true;
        switch (item.getItemId()) {
            case 0:
                PlayerController.queueNext(reference);
                break;
            case 1:
                PlayerController.queueLast(reference);
                break;
            case 2:
                Navigate.to(itemView.getContext(), ArtistActivity.class, "artist", Library.findArtistById(reference.getArtistId()));
                break;
            case 3:
                Navigate.to(itemView.getContext(), AlbumActivity.class, "album", Library.findAlbumById(reference.getAlbumId()));
                break;
            case 4:
                if(isReferenceAuto) {
                    // The header string formats the song object itself, so its string form appears
                    // in the dialog title.
                    PlaylistDialog.AddToNormal.alert(itemView, reference, itemView.getResources().getString(R.string.header_add_song_name_to_playlist, reference));
                } else {
                    // The holder does not touch the list itself; the listener owns removal and
                    // receives the adapter position, which RecyclerView reports as NO_POSITION
                    // when the row is detached.
                    removedListener.onItemRemoved(getAdapterPosition());
                }
                break;
            default:
                clicked = false;
        }
        return clicked;
    }
}
