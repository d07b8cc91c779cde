/*
 * Shows trimmed songs as list rows, with the same binding, playback and delete flow as the
 * saved-songs list. Its bottom sheet keeps the two ringtone items. "Set as ringtone" passes the
 * song's path to a TrimmedMp3Fragment held in a static field. "Make default" sets the song's
 * MediaStore entry as the default phone ringtone. The fragment must be stored with setinstance
 * before the ringtone item is tapped, and that static field is shared by every instance of the
 * section.
 */
package jn.app.mp3allinonepro.Sections;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Fragment.TrimmedMp3Fragment;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.MyApplication;
import jn.app.mp3allinonepro.PlayerController;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;

public class SaveTrimSection extends HeterogeneousAdapter.ListSection<Song> {
    /**
     * Given to the superclass together with the song list. The value matches the ID of
     * SaveSection.
     */
    public static final int ID = 9149;
    /**
     * Album-art base URI. getUri appends a non-negative album id to it.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Static, so one fragment serves every instance and holder. setinstance writes it, and the
     * ringtone click reads it.
     */
    static TrimmedMp3Fragment fragment;

    public SaveTrimSection(@NonNull List<Song> songList) {
        super(ID, songList);
    }

    public static class ViewHolder extends EnhancedViewHolder<Song> implements View.OnClickListener {
        /**
         * The song from the most recent update call.
         */
        protected Song reference;
        /**
         * The position from update. onClick reads songList with it and starts the queue there.
         */
        protected int index;
        private TextView songName, artist, duration, formate;
        private ImageView SonginstanceArt;
        private View itemView;
        private ImageView instanceMore;
        /**
         * The list handed in by createViewHolder, which is the section's own data.
         */
        private List<Song> songList;

        /**
         * Row views are looked up once, and fonts are applied. Row and more icon share one
         * listener, and onClick separates them by view id.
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
            // Milliseconds are formatted by getDuration as mm:ss, or as hh:mm:ss from one hour up.
            duration.setText(getDuration(data.getSongDuration()));
            try {
                // The extension with its dot, e.g. ".mp3". A path without a dot throws and the
                // catch clears the format and shows the placeholder art.
                formate.setText(data.getLocation().substring(data.getLocation().lastIndexOf("."), data.getLocation().length()));
                // Glide shows the placeholder until the art at getUri's URI loads.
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
         * Uses integer division by 1000, 60000 and 3600000. For example, 125000 ms gives "02:05",
         * and 7384000 ms gives 2 h, 3 min and 4 s, so "02:03:04".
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

                    // The song for this row, found by the index saved in update.
                    Song song = songList.get(index);
                    ShowBottomSheet(song);
                    break;
                default:
                    if (songList != null) {
                        // The whole section list becomes the queue, starting at the tapped row.
                        PlayerController.setQueue(songList, index);
                        PlayerController.begin();
                    }
                    break;
            }

        }

        /**
         * Casts the item view's context to Activity for its inflater, so the list must be hosted
         * in an Activity.
         */
        private void ShowBottomSheet(Song song) {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(itemView.getContext());
            LayoutInflater inflater = ((Activity) itemView.getContext()).getLayoutInflater();

            final View sheetView = inflater.inflate(R.layout.bottomsheetforsave, null);
            mBottomSheetDialog.setContentView(sheetView);

            TextView title = mBottomSheetDialog.findViewById(R.id.SongNameTextView);
            TextView share = mBottomSheetDialog.findViewById(R.id.ShareTextView);
            TextView delete = mBottomSheetDialog.findViewById(R.id.DeleteTextView);
            // These two items are shown here. SaveSection hides them in the same layout.
            TextView ringtone = mBottomSheetDialog.findViewById(R.id.setasrington);
            TextView makedefault = mBottomSheetDialog.findViewById(R.id.makeasdefault);
            Constant.setFont(title, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(share, "HelveticaNeue Light.ttf");
            Constant.setFont(delete, "HelveticaNeue Light.ttf");
            Constant.setFont(ringtone, "HelveticaNeue Light.ttf");
            Constant.setFont(makedefault, "HelveticaNeue Light.ttf");
            title.setText(song.getSongName());
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    // Shares the song as a file URI built from its location, through a chooser.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file:///" + song.getLocation()));
                    itemView.getContext().startActivity(Intent.createChooser(share, "Share Sound File"));
                    mBottomSheetDialog.dismiss();
                }
            });
            ringtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the static fragment, so setinstance must have been called before this
                    // tap.
                    fragment.clickOnmenu(song.getLocation());
                    mBottomSheetDialog.dismiss();

                }
            });
            makedefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is only logged. The ringtone is set from the song id, not the path.
                    String outPath = song.getLocation();
                    Log.i(MyApplication.TAG, "the absolute path of the file is :" + outPath);
                    // The song's own MediaStore row; setting it requires the system settings
                    // write permission.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId());
                    // Sets the phone ringtone type only, not the notification or alarm sounds.
                    RingtoneManager.setActualDefaultRingtoneUri(itemView.getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                    Toast.makeText(itemView.getContext(), R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                    mBottomSheetDialog.dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet closes before the delete starts.
                    mBottomSheetDialog.dismiss();
                    DeleteFile(song.getLocation(), itemView.getContext());
                }


            });

            // Here the sheet appears only after every view is filled and every listener is set.
            mBottomSheetDialog.show();
        }

        /**
         * Deletes only when the media store has a row matching the path exactly. The store row is
         * removed, then the file itself is deleted, and then a rescan starts.
         */
        public static void DeleteFile(String absolutePath, Context con) {
            // Only the _ID column is needed to build the URI of the row to delete.
            String[] projection = {MediaStore.Audio.Media._ID};
            // Match on the file path
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String selectionArgs[] = new String[]{absolutePath};
            // Query for the ID of the media matching the file path
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = con.getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            // No match leaves both the store and the file untouched.
            if (c.moveToFirst()) {
                // We found the ID; remove the media store entry, then the file itself
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                // The row is removed before the file, using the id read from the cursor.
                contentResolver.delete(deleteUri, null, null);

                File file = new File(absolutePath);
                if (file.exists()) {
                    file.delete();
                    // Here con must be an Activity for the cast in the library rescan.
                    Library.scanAll((Activity) con);
                }
                // The scan runs once the file is gone, so it cannot add the file back.
                callBroadCast(con);
            } else {
                System.out.println(" File Not Found In Media Store ");
            }
            // Closed whether or not a row was found.
            c.close();
        }

        /**
         * Starts a media scan of the external storage root so the store catches up with the
         * deleted file.
         */
        public static void callBroadCast(Context con) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The callback does nothing, so the caller does not wait for the scan to finish.
                MediaScannerConnection.scanFile(con, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } else {
                // On releases before ICE_CREAM_SANDWICH, a media-mounted broadcast for the storage
                // root requests the rescan.
                con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }

    }

    @Override
    public EnhancedViewHolder<Song> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        // The row is inflated unattached, and the holder receives getData() so its index matches
        // this section's list.
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.save_song_list_item, parent, false),
                getData()
        );
    }

    /**
     * Writes the static field, so the last call applies to every SaveTrimSection and its holders.
     */
    public void setinstance(TrimmedMp3Fragment trimmedMp3Fragment) {
        fragment = trimmedMp3Fragment;
    }
}
