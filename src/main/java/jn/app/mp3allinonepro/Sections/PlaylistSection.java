/*
 * Supplies the playlist rows for the heterogeneous adapter. Each view holder shows a name, an
 * overflow button and an indicator that is visible only for auto playlists. Tapping a row opens
 * the playlist screen. The overflow popup is built from one of three option arrays, chosen by
 * whether the playlist is an auto playlist or is named with one of three favourites spellings, and
 * the item ids equal the array indices. onMenuItemClick maps those ids to queueing, editing or
 * removal, and it checks the auto-playlist ids first.
 */
package jn.app.mp3allinonepro.Sections;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.AutoPlaylistEditActivity;
import jn.app.mp3allinonepro.Fragment.Navigate;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Playlist;
import jn.app.mp3allinonepro.PlayerController;
import jn.app.mp3allinonepro.PlaylistActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;

public class PlaylistSection extends HeterogeneousAdapter.ListSection<Playlist> {

    /**
     * Section identifier handed to the base constructor; it differs from the artist section's
     * value.
     */
    public final static int ID = 3574;

    public PlaylistSection(@NonNull List<Playlist> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Playlist> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.instance_playlist, parent, false));
    }

    public class ViewHolder
            extends EnhancedViewHolder<Playlist>
            implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private TextView playlistName;
        private ImageView moreButton, autoPlaylistIndicator;
        private Context context;
        /**
         * Playlist last bound by update; it may be null, and the click handlers read it.
         */
        private Playlist reference;

        public ViewHolder(View itemView) {
            super(itemView);
            playlistName = (TextView) itemView.findViewById(R.id.instanceTitle);
            moreButton = (ImageView) itemView.findViewById(R.id.instanceMore);
            autoPlaylistIndicator = (ImageView) itemView.findViewById(R.id.instanceAutoIndicator);
            Constant.setFont(playlistName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

            itemView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            context = itemView.getContext();
        }

        @Override
        public void update(Playlist item, int i) {
            reference = item;
            // A null item blanks the name and hides the overflow button, so no popup can be opened
            // from that row.
            if (item == null) {
                playlistName.setText("");
                moreButton.setVisibility(View.GONE);
            } else {
                playlistName.setText(item.getPlaylistName());
                moreButton.setVisibility(View.VISIBLE);
            }

            // instanceof is false for null, so a null item also hides the auto indicator.
            if (item instanceof AutoPlaylist) {
                autoPlaylistIndicator.setVisibility(View.VISIBLE);
            } else {
                autoPlaylistIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // For auto playlists, ids 2 and 3 are handled here first, so id 2 edits instead of
            // removing; ids 0 and 1 fall through to the shared queue cases below.
            if (reference instanceof AutoPlaylist) {
                switch (item.getItemId()) {
                    case 2:
                        Navigate.to(context, AutoPlaylistEditActivity.class, "auto-playlist", reference);
                        return true;
                    case 3:
                        Library.removePlaylist(itemView, reference);
                        return true;
                }
            }

            // For ordinary playlists id 2 removes the playlist; ids 0 and 1 queue the entries next
            // or last for both kinds.
            switch (item.getItemId()) {
                case 0:
                    PlayerController.queueNext(Library.getPlaylistEntries(context, reference));
                    return true;
                case 1:
                    PlayerController.queueLast(Library.getPlaylistEntries(context, reference));
                    return true;
                case 2:
                    Library.removePlaylist(itemView, reference);
                    return true;
            }
            // Any id not matched, such as 3 for an ordinary playlist, is reported as unhandled.
            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.instanceMore:
                    PopupMenu popupMenu = new PopupMenu(context, v, Gravity.END);
                    String list[];
                    // Auto playlists get the smart-playlist options, whose indices line up with
                    // the auto-only cases in onMenuItemClick.
                    if (reference instanceof AutoPlaylist) {
                        list = context.getResources().getStringArray(R.array.queue_options_smart_playlist);
                        for (int i = 0; i < list.length; i++) {
                            popupMenu.getMenu().add(Menu.NONE, i, i, list[i]);
                        }
                    }

                    else if(reference.getPlaylistName().equals("Favorites")) {
                        // The three favourites spellings all load the same option array; each
                        // match is exact and case-sensitive.
                        list = context.getResources().getStringArray(R.array.queue_options_playlist_favourites);
                        for(int i = 0; i < list.length; i ++) {
                            popupMenu.getMenu().add(Menu.NONE, i, i, list[i]);
                        }
                    }
                    else if(reference.getPlaylistName().equals("Favourites")) {
                        list = context.getResources().getStringArray(R.array.queue_options_playlist_favourites);
                        for(int i = 0; i < list.length; i ++) {
                            popupMenu.getMenu().add(Menu.NONE, i, i, list[i]);
                        }
                    }
                    else if(reference.getPlaylistName().equals("Favourite")) {
                        list = context.getResources().getStringArray(R.array.queue_options_playlist_favourites);
                        for(int i = 0; i < list.length; i ++) {
                            popupMenu.getMenu().add(Menu.NONE, i, i, list[i]);
                        }
                    }
                    else {
                          // Every other playlist gets the standard options, and onMenuItemClick
                          // handles index 2 of these as removal.
                          list = context.getResources().getStringArray(R.array.queue_options_playlist);
                        for (int i = 0; i < list.length; i++) {
                            popupMenu.getMenu().add(Menu.NONE, i, i, list[i]);
                        }
                    }
                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.show();
                    break;
                default:
                    // Any click other than the overflow button opens the playlist screen, passing
                    // the playlist under the "playlist" key.
                    Navigate.to(context, PlaylistActivity.class, "playlist", reference);
                    break;
            }
        }
    }
}
