/*
 * Shows saved songs as list rows and acts on them. On each bind, update stores the row's song and
 * position and fills in the name, artist, formatted duration, file extension and Glide-loaded
 * album art. Tapping the row replaces the player queue with the whole list and starts playback at
 * that position. The more icon opens a bottom sheet with share and delete; the ringtone items are
 * hidden. Delete removes the MediaStore row and the file, then starts a library rescan and a media
 * scan.
 */
package jn.app.mp3allinonepro.Sections;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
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
import jn.app.mp3allinonepro.ArtistActivity;
import jn.app.mp3allinonepro.Fragment.Navigate;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.PlayerController;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.PlaylistDialog;

public class SaveSection extends HeterogeneousAdapter.ListSection<Song> {
    /**
     * Handed to the superclass with the list. SaveTrimSection passes the same value.
     */
    public static final int ID = 9149;
    /**
     * Base album-art URI. getUri appends an album id to it when the id is not negative.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    public SaveSection(@NonNull List<Song> songList) {
        super(ID, songList);
    }

    public static class ViewHolder extends EnhancedViewHolder<Song> implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * Set by update on every bind. The popup menu handler acts on this song.
         */
        protected Song reference;
        /**
         * Adapter position from the last update. onClick uses it both to read songList and as the
         * queue's start position.
         */
        protected int index;
        private TextView songName, artist, duration, formate;
        private ImageView SonginstanceArt;
        private View itemView;
        private ImageView instanceMore;
        /**
         * The section's data list, handed over by createViewHolder. Indexing it with index yields
         * the song bound to this row.
         */
        private List<Song> songList;

        /**
         * Views are looked up once here. The same listener is registered for the row and the more
         * icon, so onClick tells the two apart by view id.
         */
        public ViewHolder(View itemView, List<Song> songList) {
            super(itemView);
            this.itemView = itemView;
            this.songList = songList;
            songName = itemView.findViewById(R.id.songName);
            artist = itemView.findViewById(R.id.songartist);
            duration = itemView.findViewById(R.id.songduration);
            formate = itemView.findViewById(R.id.songtypeformate);
            SonginstanceArt = itemView.findViewById(R.id.songImage);
            instanceMore = itemView.findViewById(R.id.instanceMore);
            Constant.setFont(songName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(artist, "HelveticaNeue Light.ttf");
            Constant.setFont(duration, "HelveticaNeue Light.ttf");
            Constant.setFont(formate, "HelveticaNeue Light.ttf");
            itemView.setOnClickListener(this);
            instanceMore.setOnClickListener(this);
        }

        @Override
        public void update(Song data, int position) {
            reference = data;
            index = position;
            songName.setText(data.getSongName());
            artist.setText(data.getArtistName());
            // getDuration turns the millisecond length into mm:ss, or hh:mm:ss when there is at
            // least one hour.
            duration.setText(getDuration(data.getSongDuration()));
            // A location with no dot gives lastIndexOf of -1 and substring throws; the catch then
            // clears the format and shows the placeholder art instead.
            try {
                formate.setText(data.getLocation().substring(data.getLocation().lastIndexOf("."), data.getLocation().length()));
                // The placeholder shows until Glide delivers the art for the URI that getUri
                // builds.
                Glide.with(itemView.getContext())
                        .load(getUri(data.getSongId(), data.getAlbumId()))
                        .placeholder(R.drawable.ic_default_image)
                        .animate(android.R.anim.fade_in)
                        .crossFade()
                        .into(SonginstanceArt);
            } catch (Exception e) {
                formate.setText("");
                SonginstanceArt.setImageResource(R.drawable.ic_default_image);
            }
        }

        public Uri getUri(Long songid, Long albumid) {
            Uri uri;
            if (albumid < 0) {
                uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
            } else {
                uri = ContentUris.withAppendedId(sArtworkUri, albumid);
            }
            return uri;
        }

        /**
         * Whole units come from integer division. For example, 95000 ms gives 95 s, so "01:35".
         * 3725000 ms gives 1 h, 2 min and 5 s, so "01:02:05". A result of zero hours drops the
         * hour field.
         */
        public String getDuration(Long duration) {
            int dSeconds = (int) (duration / 1000) % 60;
            int dMinutes = (int) ((duration / (1000 * 60)) % 60);
            int dHours = (int) ((duration / (1000 * 60 * 60)) % 24);
            String durationInTime = "";
            if (dHours == 0) {
                durationInTime = String.format("%02d:%02d", dMinutes, dSeconds);
            } else if (dHours != 0) {
                durationInTime = String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
            }
            return durationInTime;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.instanceMore:

                    // Reads the song by the index stored in update, so the song is the one bound
                    // to this row.
                    Song song = songList.get(index);
                    ShowBottomSheet(song);
                    break;
                default:
                    if (songList != null) {
                        // The queue becomes the full section list, so playback can continue past
                        // the tapped song.
                        PlayerController.setQueue(songList, index);
                        PlayerController.begin();
                    }
                    break;
            }

        }

        /**
         * The item view's context is cast to Activity to get its inflater, so the list must live
         * in an Activity context.
         */
        private void ShowBottomSheet(Song song) {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(itemView.getContext());
            LayoutInflater inflater = ((Activity) itemView.getContext()).getLayoutInflater();

            // The sheet layout is shared with SaveTrimSection. Here only share and delete stay
            // visible.
            View sheetView = inflater.inflate(R.layout.bottomsheetforsave, null);
            mBottomSheetDialog.setContentView(sheetView);

            TextView title = mBottomSheetDialog.findViewById(R.id.SongNameTextView);
            TextView share = mBottomSheetDialog.findViewById(R.id.ShareTextView);
            TextView delete = mBottomSheetDialog.findViewById(R.id.DeleteTextView);
            // Only the trimmed songs' sheet (SaveTrimSection) offers the ringtone items.
            sheetView.findViewById(R.id.setasrington).setVisibility(View.GONE);
            sheetView.findViewById(R.id.makeasdefault).setVisibility(View.GONE);
            // The sheet is shown before the title and listeners are set. Its views already exist
            // in the content view, so the later calls still apply.
            mBottomSheetDialog.show();

            title.setText(song.getSongName());
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    // Sends the file as a file URI built from the song's location, through a
                    // chooser titled "Share Sound File".
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file:///" + song.getLocation()));
                    itemView.getContext().startActivity(Intent.createChooser(share, "Share Sound File"));

                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is dismissed before the delete runs.
                    mBottomSheetDialog.dismiss();
                    DeleteFile(song.getLocation(), itemView.getContext());
                }
            });

            // The dismiss listener is empty, so dismissing has no further effect.
            mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Ids 0 and 1 queue the song next or last. Id 2 opens the artist screen for the song's
            // artist id. Id 4 opens the add-to-playlist dialog.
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
                case 4:
                    PlaylistDialog.AddToNormal.alert(itemView, reference, itemView.getContext().getString(R.string.header_add_song_name_to_playlist, reference));
                    return true;
                // Ids 3 and 5 consume the click without doing anything. Any other id returns
                // false, leaving the event unhandled.
                case 3:
                    return true;
                case 5:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * The path must equal a MediaStore DATA value exactly. With no matching row, neither the
         * row nor the file is touched. When the file exists, con is cast to Activity for
         * Library.scanAll.
         */
        public static void DeleteFile(String absolutePath, Context con) {
            String[] projection = {MediaStore.Audio.Media._ID};
            // Match on the file path
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String selectionArgs[] = new String[]{absolutePath};
            // Query for the ID of the media matching the file path
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = con.getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            // moveToFirst is false when no row matches, which leads to the not-found branch.
            if (c.moveToFirst()) {
                // We found the ID; remove the media store entry, then the file itself
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                // The store row is deleted first. The file is only removed afterwards, and only if
                // it still exists.
                contentResolver.delete(deleteUri, null, null);

                File file = new File(absolutePath);
                if (file.exists()) {
                    file.delete();
                    System.out.println("==============delete successfully==================" + file.getAbsolutePath());
                    // The library rescan starts right after the file delete, inside the exists
                    // branch.
                    Library.scanAll((Activity) con);

                } else {
                    System.out.println("=============can't delete==============");
                }
                // The scan runs once the file is gone, so it cannot add the file back.
                callBroadCast(con);

            } else {
                System.out.println(" File Not Found In Media Store ");
            }
            // The cursor is closed on both the found and the not-found paths.
            c.close();
        }

        /**
         * Asks the system to rescan external storage so the media database reflects the change.
         */
        public static void callBroadCast(Context con) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Scans the storage root path. The completion callback is empty, so the caller
                // does not wait for the scan to finish.
                MediaScannerConnection.scanFile(con, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } else {
                // Before ICE_CREAM_SANDWICH, a media-mounted broadcast for the storage root
                // triggers the scan instead.
                con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }

    }

    @Override
    public EnhancedViewHolder<Song> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        // The row is inflated without attaching it to parent. The holder gets getData(), so its
        // index-based lookups match the list this section shows.
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.save_song_list_item, parent, false),
                getData()
        );
    }
}
