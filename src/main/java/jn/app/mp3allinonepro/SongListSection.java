/*
 * Binds Song objects to list rows for a HeterogeneousAdapter section and handles the actions a row
 * offers. createViewHolder builds one ViewHolder per row and hands it the section's song list, and
 * update() fills each row with the song's text and artwork. A tap on a row goes to the click
 * listener held in a static field, so the last setInterface call on any section applies to every
 * row. The row's popup menu queues the song, opens its artist or album, adds it to a playlist, or
 * deletes the file through MediaStore and then rescans.
 */
package jn.app.mp3allinonepro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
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

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Fragment.Navigate;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.PlaylistDialog;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;

public class SongListSection extends HeterogeneousAdapter.ListSection<Song> {

    /**
     * Section id passed to the adapter base class along with the data.
     */
    public static final int ID = 9110;
    /**
     * Base content URI for album artwork; getUri appends an album id to it.
     */
    private final static Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Static, so it is shared by every SongListSection and every ViewHolder rather than held per
     * instance.
     */
    private static SongClickInteface songClickInteface;

    public SongListSection(@NonNull final List<Song> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Song> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        // Each holder gets the section's own list so a row tap can look up the song by its section
        // position.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false), this.getData());
    }

    public void setInterface(SongClickInteface mergeMp3) {


        songClickInteface = mergeMp3;
    }

    /**
     * One row view; it keeps the bound Song and its position so click and menu handlers act on the
     * row as it was last bound.
     */
    public static class ViewHolder extends EnhancedViewHolder<Song> implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private View itemView;

        private ImageView SonginstanceArt;
        private ImageView Songmore;
        private TextView duration;
        private TextView songName;
        private TextView artist;
        private TextView formate;
        /**
         * Section position from the last update(); it indexes songList in onClick and in the
         * delete action.
         */
        protected int index;
        private List<Song> songList;
        protected Song reference;


        public ViewHolder(View itemView, List<Song> songList) {
            super(itemView);
            this.itemView = itemView;
            this.songList = songList;

            songName = (TextView) itemView.findViewById(R.id.songName);
            artist = (TextView) itemView.findViewById(R.id.songartist);
            duration = (TextView) itemView.findViewById(R.id.songduration);
            formate = (TextView) itemView.findViewById(R.id.songtypeformate);
            SonginstanceArt = (ImageView) itemView.findViewById(R.id.songImage);
            Songmore = (ImageView) itemView.findViewById(R.id.menuimage);

            Constant.setFont(songName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(artist, "HelveticaNeue Light.ttf");
            Constant.setFont(duration, "HelveticaNeue Light.ttf");
            Constant.setFont(formate, "HelveticaNeue Light.ttf");
            // A row tap goes to songClickInteface; the more icon opens the menu (menuimage case).
            itemView.setOnClickListener(this);
            Songmore.setOnClickListener(this);

        }

        @Override
        public void update(Song s, int sectionPosition) {
            // Stored for the menu handlers, which run later, after the user picks an option.
            reference = s;
            index = sectionPosition;

            songName.setText(s.getSongName());
            artist.setText(s.getArtistName());
            duration.setText(getDuration(s.getSongDuration()));
            // Shows the extension with its dot, taken from the last '.' in the path:
            // "/music/a.b.mp3" gives ".mp3".
            formate.setText(s.getLocation().substring(s.getLocation().lastIndexOf("."),
                    s.getLocation().length()));
            // Glide loads the artwork asynchronously, showing the default image until the load
            // finishes.
            Glide.with(itemView.getContext())
                    .load(getUri(s.getSongId(), s.getAlbumId()))
                    .placeholder(R.drawable.ic_default_image)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .into(SonginstanceArt);

        }

        public Uri getUri(Long songId, Long albumId) {
            Uri uri;
            if (albumId < 0) {
                uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
            } else {
                uri = ContentUris.withAppendedId(sArtworkUri, albumId);
            }
            return uri;
        }

        /**
         * Formats milliseconds as mm:ss, or hh:mm:ss when there is at least one whole hour.
         */
        public String getDuration(Long duration) {
            String finalTimerString = "";

            // Each unit is taken modulo the next: 3725000 ms gives 5 s, 2 min and 1 h, so the
            // result is "01:02:05"; hours wrap at 24.
            int dSeconds = (int) (duration / 1000) % 60;
            int dMinutes = (int) (duration / (60 * 1000) % 60);
            int dHours = (int) (duration / (60 * 60 * 1000) % 24);

            // Pad with 0's where necessary
            if (dHours == 0) {
                // Without hours, 185000 ms prints as "03:05".
                finalTimerString = String.format("%02d:%02d", dMinutes, dSeconds);
            } else if (dHours != 0) {
                finalTimerString = String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
            }
            return finalTimerString;

        }


        @Override
        public void onClick(View v) {
            // The whole row and the more icon share this listener, so the view id decides which
            // action runs.
            switch (v.getId()) {
                case R.id.menuimage:
                    final PopupMenu menu = new PopupMenu(itemView.getContext(), v, Gravity.END);
                    // Menu item ids are the array indexes, so the order of queue_options_song must
                    // match cases 0 to 5 in onMenuItemClick.
                    final String[] options = itemView.getResources().getStringArray(R.array.queue_options_song);

                    for (int i=0; i<options.length; i++) {
                        menu.getMenu().add(Menu.NONE, i, i, options[i]);
                    }
                    menu.setOnMenuItemClickListener(this);
                    menu.show();


                    break;


                default:

                    // Passes the song at the stored section position together with that position
                    // to the shared listener.
                    if(songList != null)
                        songClickInteface.onSongListitemClicked(songList.get(index), index);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Cases 0 to 4 act on the bound reference; case 5 reads the song from songList at
            // index.
            switch (item.getItemId()) {
                case 0:
                    PlayerController.queueNext(reference);
                    return true;
                case 1:
                    PlayerController.queueLast(reference);
                    return true;
                case 2:
                    Navigate.to(itemView.getContext(), ArtistActivity.class, "artist", Library.findArtistById(reference.getArtistId()));
                    return true;
                case 3:
                    Navigate.to(itemView.getContext(), AlbumActivity.class, "album", Library.findAlbumById(reference.getAlbumId()));
                    return true;
                case 4:
                    PlaylistDialog.AddToNormal.alert(itemView, reference, itemView.getContext().getString(R.string.header_add_song_name_to_playlist, reference));
                    return true;

                case 5:
                    DeleteFile(songList.get(index).getLocation(), index, itemView.getContext());
                    return true;



            }
            return false;
        }
        /**
         * Looks up the MediaStore row whose DATA column equals the path. If one is found, it
         * deletes that row, asks for a media scan, deletes the file if it exists and rescans the
         * library. The context must be an Activity because of the cast before Library.scanAll.
         */
        public static void DeleteFile(String absolutePath, int position, Context con){

            String[] projection = new String[]{MediaStore.Audio.Media._ID};
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String[] selectionArgs = new String[]{absolutePath};
            final Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            final ContentResolver contentResolver = con.getContentResolver();
            // Only _ID is needed; if several rows match, only the first is used.
            final Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            if (c.moveToFirst()) {
                // Found the ID: remove the media store entry, then the file itself
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                // The MediaStore entry is removed before the file, so the library no longer lists
                // the song even if the file delete fails.
                contentResolver.delete(deleteUri, null, null);
                callBroadCast(con);

                File file = new File(absolutePath);

                // The library rescan runs only when the file was present on disk.
                if (file.exists()){
                    file.delete();
                    Library.scanAll((Activity) con);
                }

            } else {
                System.out.println(" File Not Found In Media Store ");
                // File not found in media store DB...

            }
            // Closed on both branches, once the id has been read or no match was found.
            c.close();

        }

        /**
         * Asks the system to rescan external storage. It uses MediaScannerConnection on API 14 and
         * above, and a media-mounted broadcast on older devices.
         */
        public static void callBroadCast(Context con) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The scan covers the storage root path and not only the deleted file; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(con, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } else {
                con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
    }

}
