/*
 * Supplies the artist rows for a heterogeneous recycler adapter. The section inflates one view
 * holder per row, and each holder shows an artist's name with its album and song counts. Tapping a
 * row opens the artist screen, passing the artist under the "artist" key. Tapping the overflow
 * icon shows a popup whose item ids are the indices of the queue_options_artist array, and those
 * ids choose queue-next, queue-last or add-to-playlist for all of the artist's songs. Clicks act
 * on the artist stored by update, so a row must be bound before it is clicked.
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
import jn.app.mp3allinonepro.ArtistActivity;
import jn.app.mp3allinonepro.Fragment.Navigate;
import jn.app.mp3allinonepro.Model.Artist;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.PlayerController;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.PlaylistDialog;

public class ArtistSection extends HeterogeneousAdapter.ListSection<Artist> {

    /**
     * Identifier passed to the base section constructor; the playlist section uses a different
     * value.
     */
    public final static int ID = 3401;

    public ArtistSection(@NonNull List<Artist> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Artist> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving it to the list to attach the row.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_item, parent, false));
    }

    public class ViewHolder
            extends EnhancedViewHolder<Artist>
            implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private TextView artistName;
        private ImageView artistArt, Moreimage;
        private Context context;
        /**
         * Artist last bound by update; both click handlers act on it, so it is null until the
         * first bind.
         */
        private Artist reference;
        TextView songno;

        public ViewHolder(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.ArtistName);
            artistArt = (ImageView) itemView.findViewById(R.id.ArtistImage);
            Moreimage = (ImageView) itemView.findViewById(R.id.menuimage);
            songno = (TextView) itemView.findViewById(R.id.noofsongtext);
            Constant.setFont(artistName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(songno, "HelveticaNeue Light.ttf");

            // The row and the overflow icon share this listener; onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            Moreimage.setOnClickListener(this);
            context = itemView.getContext();
        }

        @Override
        public void update(Artist item, int i) {
            reference = item;
            artistName.setText(item.getArtistName());
            // With 2 albums and 14 songs this shows "2 Album   |   14 Song"; the unit words stay
            // singular for every count.
            songno.setText(item.getNoofalbums() + " Album" + "   |   " + item.getNoofsongs()+" Song");
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menuimage:

                    PopupMenu popupMenu = new PopupMenu(context, v, Gravity.END);
                    String[] list = context.getResources().getStringArray(R.array.queue_options_artist);
                    for (int i = 0; i < list.length; i++) {
                        // Each option's item id equals its array index, which is what
                        // onMenuItemClick switches on, so reordering the array changes which
                        // action runs.
                        popupMenu.getMenu().add(Menu.NONE, i, i, list[i]);
                    }
                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.show();
                    break;
                default:
                    // Any click that is not on the overflow icon, that is the row itself, opens
                    // the artist screen.
                    Navigate.to(context, ArtistActivity.class, "artist", reference);
                    break;
            }
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case 0:
                    PlayerController.queueNext(Library.getArtistSongEntries(reference));
                    return true;
                case 1:
                    PlayerController.queueLast(Library.getArtistSongEntries(reference));
                    return true;
                case 2:
                    // The header string is formatted with the artist object itself as its
                    // argument.
                    PlaylistDialog.AddToNormal.alert(itemView, Library.getArtistSongEntries(reference), itemView.getContext().getString(R.string.header_add_song_name_to_playlist, reference));
                    return true;
            }
            // Ids above 2 are reported as unhandled.
            return false;
        }


    }
}
