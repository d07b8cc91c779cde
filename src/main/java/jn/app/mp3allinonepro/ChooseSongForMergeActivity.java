/*
 * Lets the user pick one song from the shared music library and hand it back to the calling
 * activity as the "Song" extra with RESULT_OK. The list comes from Library.getSongs() and is
 * filtered by a toolbar search over song name, artist and album. Tapping a row opens a bottom
 * sheet that can return the song, preview it, share it, show its details or delete it. Preview
 * playback is driven by the player field, the isPause flag and the onEverySecond runnable that
 * moves the seek bar, and all of them are stopped when the sheet closes.
 */
package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.SelectSongAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;

/**
 * Acts as the list's click callback through SongClickInteface, registered on each new adapter in
 * SetAdapter.
 */
public class ChooseSongForMergeActivity extends AppCompatActivity implements View.OnClickListener, Library.LibraryRefreshListener, MediaPlayer.OnPreparedListener, SongClickInteface {

    private FastScrollRecyclerView SongListView;
    private List<Song> songlist;
    /**
     * Released and replaced by a fresh instance on every play call, stopped when the preview is
     * hidden and released when the bottom sheet is dismissed.
     */
    private MediaPlayer player;
    private SelectSongAdapter adapter;
    /**
     * True only between PausePlayer and the resume branch of the play/pause button or the next
     * play call, so that button can tell a paused player from one that has finished or stopped.
     */
    private boolean isPause;
    private SearchView searchView;

    private ImageView PlayPauseImageView;
    private SeekBar PreviewSeekbar;
    private Dialog actionDialog;
    Toolbar  toolbar;
    /**
     * Static so the query outlives this activity instance and is put back into the search box when
     * the menu is built again; cleared on home and back so a fresh visit starts unfiltered.
     */
    private static String lastQuery = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songdialoglayoutmerge);
        SongListView = (FastScrollRecyclerView) findViewById(R.id.DialogSongListView);
        songlist = Library.getSongs();

        toolbar = (Toolbar) findViewById(R.id.toolbarinmerger);
        if (toolbar != null) {
            toolbar.setTitle("Choose Song");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        SetAdapter(songlist);
    }

    @Override
    public void onLibraryRefreshed() {
        // Also called from onResume, so the list is redrawn whenever the activity comes back to
        // the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds a new adapter on every call and rebinds the list, so searching and resetting the
     * filter both go through here; this activity is registered as the row click listener each
     * time.
     */
    public void SetAdapter(List<Song> songResults) {
        adapter = new SelectSongAdapter(this, songResults);
        SongListView.setAdapter(adapter);
        adapter.setOnItemClickEvent(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        SongListView.setLayoutManager(layoutManager);
        SongListView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        SongListView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    /**
     * The PlayPauseImageView and PreviewSeekbar fields are reassigned to this sheet's views, so
     * play() and onEverySecond always act on the sheet currently on screen.
     */
    private void ShowBottomSheet(final Song song) {

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        final View sheetView = getLayoutInflater().inflate(R.layout.bottomsheetview, null);
        mBottomSheetDialog.setContentView(sheetView);
        TextView title = (TextView) mBottomSheetDialog.findViewById(R.id.SongNameTextView);
        TextView add = (TextView) mBottomSheetDialog.findViewById(R.id.AddInListTextView);
        TextView playpreview = (TextView) mBottomSheetDialog.findViewById(R.id.PlayPreviewTextView);
        TextView share = (TextView) mBottomSheetDialog.findViewById(R.id.ShareTextView);
        TextView detail = (TextView) mBottomSheetDialog.findViewById(R.id.DetailInfoTextView);
        TextView delete = (TextView) mBottomSheetDialog.findViewById(R.id.DeleteTextView);
        final LinearLayout previewLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.PreViewLayout);
        PlayPauseImageView = (ImageView) mBottomSheetDialog.findViewById(R.id.PlayPauseImageview);
        PreviewSeekbar = (SeekBar) mBottomSheetDialog.findViewById(R.id.SeekBarPreview);
        mBottomSheetDialog.show();
        title.setText(song.getSongName());
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                Intent intentForResult = new Intent();
                intentForResult.putExtra("Song", song);
                // The result is set before finish so the caller receives the chosen song in its
                // result callback.
                setResult(RESULT_OK, intentForResult);
                finish();
            }
        });
        if (playpreview != null) {
            playpreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preview row toggles: showing it starts playback from the beginning,
                    // hiding it stops the player and the timer.
                    if (previewLayout.getVisibility() == View.GONE) {
                        previewLayout.setVisibility(View.VISIBLE);
                        // Removing pending callbacks before posting keeps a single one-second
                        // update chain running even after repeated taps.
                        PreviewSeekbar.removeCallbacks(onEverySecond);
                        PreviewSeekbar.postDelayed(onEverySecond, 1000);
                        PreviewSeekbar.setProgress(0);
                        // The seek bar range is taken from the song duration, while progress comes
                        // from getCurrentPosition and goes back through seekTo, both in
                        // milliseconds.
                        PreviewSeekbar.setMax((int) song.getSongDuration());
                        ChooseSongForMergeActivity.this.play(song);
                    } else {
                        previewLayout.setVisibility(View.GONE);
                        PreviewSeekbar.removeCallbacks(onEverySecond);
                        if (player != null) {
                            player.stop();
                        }
                    }
                }
            });
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + song.getLocation()));
                startActivity(Intent.createChooser(share, "Share Sound File"));
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                showSongInformation(song);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                DeleteFile(song.getLocation());
            }
        });
        PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: paused resumes the same player, playing pauses it, and a stopped or
                // finished player starts the song again through play().
                if (!isPlayerPause()) {
                    if (!player.isPlaying()) {
                        play(song);
                        // The timer chain ended with the last playback, so it is posted again.
                        PreviewSeekbar.removeCallbacks(onEverySecond);
                        PreviewSeekbar.postDelayed(onEverySecond, 1000);
                    } else {
                        PausePlayer();
                        PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
                    }
                } else {
                    player.start();
                    isPause = false;
                    // The timer has to be posted again here because onEverySecond ends its own
                    // chain as soon as it finds the player not playing, which happens while
                    // paused.
                    PreviewSeekbar.postDelayed(onEverySecond, 1000);
                    PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });
        // Dismissing the sheet by any route stops the progress timer and releases the player, so no
        // sound keeps playing after the sheet is gone.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreviewSeekbar.removeCallbacks(onEverySecond);
                if (player != null) {
                    player.release();
                }

            }
        });
        PreviewSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; the timer's own setProgress calls arrive
                // with fromUser false and are not fed back into seekTo.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void PausePlayer() {
        isPause = true;
        player.pause();
    }

    private boolean isPlayerPause() {
        return isPause;
    }

    /**
     * Releases the previous player, creates a new one for every call and sets the pause icon at
     * once, before the source is opened; a source that can't be opened puts the play icon back.
     */
    public void play(Song songModel) {
        if (player != null) {
            player.release();
        }
        player = getMediaplayer();
        isPause = false;
        PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
        // The partial wake lock keeps the CPU running so the preview goes on playing when the
        // screen turns off.
        player.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // onPrepared starts playback once the player reports itself prepared.
        player.setOnPreparedListener(this);
        System.out.println("Now Playing Song  ::" + songModel.getSongName());
        try {
            player.setDataSource(songModel.getLocation());
            // Prepares synchronously on the calling thread; if the path can't be opened the error
            // is logged and the player is left without a source.
            player.prepare();
        } catch (final Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
        }
    }

    // On API 19+ attaches a SubtitleController with its own Handler to the player via reflection.
    private MediaPlayer getMediaplayer() {
        MediaPlayer mediaplayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> cMediaTimeProvider = Class
                        .forName("android.media.MediaTimeProvider");
                Class<?> cSubtitleController = Class
                        .forName("android.media.SubtitleController");
                Class<?> iSubtitleControllerAnchor = Class
                        .forName("android.media.SubtitleController$Anchor");
                Class<?> iSubtitleControllerListener = Class
                        .forName("android.media.SubtitleController$Listener");

                Constructor<?> constructor = cSubtitleController
                        .getConstructor(new Class[]{Context.class,
                                cMediaTimeProvider,
                                iSubtitleControllerListener});

                Object subtitleInstance = constructor.newInstance(
                        ChooseSongForMergeActivity.this, null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new Handler());
                } catch (final IllegalAccessException e) {
                    // If the handler can't be set, the plain player is returned without a subtitle
                    // anchor.
                    return mediaplayer;
                } finally {
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mediaplayer.getClass().getMethod(
                        "setSubtitleAnchor", cSubtitleController,
                        iSubtitleControllerAnchor);

                setsubtitleanchor.invoke(mediaplayer, subtitleInstance, null);
            } catch (final Exception e) {
            }
        }

        return mediaplayer;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the given path, deletes that row by its
     * _ID, triggers a rescan and then removes the file itself from disk.
     */
    private void DeleteFile(String absolutePath) {

        final String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
        };
        final String selection = MediaStore.Audio.Media.DATA + " = ?";
        final String[] selectionArgs = {
                absolutePath
        };
        Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        // When no row matches, nothing is deleted, neither the MediaStore entry nor the file.
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
            // The rescan happens after the MediaStore row is gone but before the file is deleted
            // from disk.
            callBroadCast();
            File file = new File(absolutePath);
            if (file.exists()) {
                file.delete();
            }

        } else {
            System.out.println(" File Not Found In Media Store ");

        }
        c.close();

    }


    public void callBroadCast() {

        // On API 14 and later the external storage root is scanned; older versions get a
        // media-mounted broadcast for the same directory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this,
                    new String[]{Environment.getExternalStorageDirectory()
                            .toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("ExternalStorage", "Scanned " + path + ":");
                            Log.e("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } else {
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // The library is reloaded, an active search is run again on it, and the adapter redrawn
        // so the deleted song leaves the visible list.
        Library.scanAll(this);
        if (lastQuery != null) {
            search(lastQuery);
        }
        adapter.notifyDataSetChanged();

    }

    private void showSongInformation(Song song) {
        Dialog infoDialog = new Dialog(ChooseSongForMergeActivity.this, R.style.NewDialog);
        infoDialog.setContentView(R.layout.mp3_detail_layout);
        TextView title = (TextView) infoDialog.findViewById(R.id.TitleDialog);
        TextView name = (TextView) infoDialog.findViewById(R.id.SongNameTextView);
        TextView path = (TextView) infoDialog.findViewById(R.id.SongPathTextView);
        TextView type = (TextView) infoDialog.findViewById(R.id.SongTypeTextView);
        TextView size = (TextView) infoDialog.findViewById(R.id.SongSizeTextView);

        Constant.setFont(title, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(name, "HelveticaNeue Light.ttf");
        Constant.setFont(path, "HelveticaNeue Light.ttf");
        Constant.setFont(type, "HelveticaNeue Light.ttf");
        Constant.setFont(size, "HelveticaNeue Light.ttf");

        name.setText("Name :  " + song.getSongName());
        // The type is the text after the last dot, so "/music/a.mp3" shows "mp3"; with no dot,
        // lastIndexOf gives -1 and the whole path is shown.
        type.setText("Type :  " + song.getLocation().substring(song.getLocation().lastIndexOf(".") + 1, song.getLocation().length()));
        path.setText("Path :  " + song.getLocation());
        size.setText("Size :  " + FileSize(song.getLocation()));
        infoDialog.show();
    }

    /**
     * Converts bytes to whole kilobytes by integer division, so 500000 bytes gives 488 and the
     * text "488 Kb"; sizes of 1024 KB or more show megabytes to two places, 1100 KB as "1.07 Mb".
     */
    public String FileSize(String fileName) {
        long Filesize = getFolderSize(new File(fileName)) / 1024;
        String value;
        if (Filesize >= 1024) {
            value = String.format("%.2f", Filesize / 1024.0) + " Mb";
        } else {
            value = Filesize + " Kb";
        }
        return value;

    }

    /**
     * Sums file lengths recursively for a directory and returns length() for a plain file.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    @Override
    public void onResume() {
        super.onResume();
        onLibraryRefreshed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
            public boolean onQueryTextSubmit(String newText) {
                search(newText);
                searchView.clearFocus();
                return true;
            }
        });

        // Submitting the restored query with true runs onQueryTextSubmit, which filters the list
        // again right away.
        if (lastQuery != null && !lastQuery.isEmpty()) {
            searchView.setQuery(lastQuery, true);
        } else {
            searchView.requestFocus();
        }
        return true;
    }

    /**
     * The match uses a trimmed, lower-cased copy, while lastQuery keeps the text exactly as typed
     * so the search box can be refilled unchanged.
     */
    public void search(final CharSequence searchInput) {
        final String query = searchInput.toString().trim().toLowerCase();
        lastQuery = searchInput.toString();
        clearAll();
        // An empty query reloads the full library list and rebinds it instead of showing an empty
        // result.
        if (query.isEmpty()) {
            songlist = Library.getSongs();
            SetAdapter(songlist);
        } else {
            searchSongs(query);
        }
        adapter.notifyDataSetChanged();
    }

    private void clearAll() {
        songResults.clear();
    }

    /**
     * Case-insensitive containment check against song name, artist and album; a song is kept if
     * any one of the three contains the query.
     */
    private void searchSongs(final String query) {
        for (final Song song : Library.getSongs()) {
            if (!song.getSongName().toLowerCase().contains(query) && !song.getArtistName().toLowerCase().contains(query) && !song.getAlbumName().toLowerCase().contains(query)) {
                continue;
            }
            songResults.add(song);
        }
        SetAdapter(songResults);

    }

    /**
     * One reused result list, emptied by clearAll before each search so old matches don't stay.
     */
    private final List<Song> songResults = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                lastQuery = null;
                finish();
                return true;
            case R.id.search:
                // Before Lollipop the system search dialog is opened through onSearchRequested;
                // later versions rely on the action view in the toolbar.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    onSearchRequested();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        lastQuery = null;
        super.onBackPressed();
    }

    /**
     * Updates the seek bar from the player once a second and posts itself again only while the
     * player is playing.
     */
    private Runnable onEverySecond = new Runnable() {

        public void run() {
            if (player.isPlaying()) {
                PreviewSeekbar.postDelayed(onEverySecond, 1000);
                PreviewSeekbar.setProgress(player.getCurrentPosition());
            } else {
                // When playback has paused, stopped or reached the end, the chain ends here;
                // resuming posts it again.
                PreviewSeekbar.removeCallbacks(onEverySecond);
            }
        }
    };

    @Override
    public void onSongListitemClicked(Song song, int pos) {
        ShowBottomSheet(song);
    }
}
