/*
 * Shows one song's details, looked up in MediaStore by the file path passed in the "newsonguri"
 * extra, and lets the user play, share or leave it. onCreate scans songs into Library, then
 * FetchDetail fills songid and the text fields, which the Play button uses to find the song's
 * position in Library's list. PlayerController drives playback, and this activity listens for its
 * updates only between onResume and onPause, keeping the button label in step. Both back and the
 * up button return to the Dashboard instead of just finishing.
 */
package jn.app.mp3allinonepro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.Util;

public class SongPreviewActivity extends AppCompatActivity implements PlayerController.UpdateListener {

    private ImageView SongAlbumArtImageView, ShareImageView;
    private Button PlayButton;
    private TextView SongnameTextView, ArtistTextView, FormateTextView, SongDurationTextView,songpathTextView;
    private String SongUri;

    private String songpath;

    private Long songduration;
    private String songname;
    private String songArtist;
    private Long songid;
    private RelativeLayout NativeAdLayout;

    private Toolbar toolbar;
    ImageView image_more;

    TextView txt_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_preview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // A file path, not a content URI; it is the selection argument for FetchDetail and the
        // share link.
        SongUri = getIntent().getExtras().getString("newsonguri");

        PlayButton = (Button) findViewById(R.id.PlayButton);

        SongnameTextView = (TextView) findViewById(R.id.songName);
        ArtistTextView = (TextView) findViewById(R.id.songartist);
        FormateTextView = (TextView) findViewById(R.id.songtypeformate);
        SongDurationTextView = (TextView) findViewById(R.id.songduration);
        songpathTextView = (TextView) findViewById(R.id.songpathTextView);
        NativeAdLayout = (RelativeLayout) findViewById(R.id.NativeAdLayout);
        ShareImageView = (ImageView) findViewById(R.id.ShareImageView);
        image_more = (ImageView) findViewById(R.id.image_more);
        txt_more = (TextView) findViewById(R.id.txt_more);

        SongAlbumArtImageView = (ImageView) findViewById(R.id.songImage);

        // Library must be scanned before a Play tap, which looks up the song's queue position in
        // Library's song list.
        Library.scanOnlySongs(this);
        FetchDetail(SongUri);

        Constant.setFont(txt_more, "HelveticaNeue Light.ttf");
        Constant.setFont(PlayButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SongnameTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(ArtistTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(songpathTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SongDurationTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(FormateTextView, "HelveticaNeue Light.ttf");

        PlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PlayerController.getNowPlaying() != null) {
                    // getSongId() is a long, so songid is unboxed and the ids are compared by value:
                    // another song restarts the queue, this one is toggled.
                    if (PlayerController.getNowPlaying().getSongId() != songid) {
                        // The queue is the whole library, starting at this song's position.
                        PlayerController.setQueue(Library.getSongs(), Library.findSongpostionLong(songid));
                        PlayerController.begin();
                    } else {
                        PlayerController.togglePlay();
                    }
                } else {
                    PlayerController.setQueue(Library.getSongs(), Library.findSongpostionLong(songid));
                    PlayerController.begin();
                }
            }
        });
        ShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                // The path is turned into a file URI for the share target.
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("file:///" + SongUri));
                startActivity(Intent.createChooser(share, "Share Sound File"));
            }
        });


        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreapp();

            }
        });

    }
    /**
     * Opens a Play Store developer page; if no app can handle it, it opens the store's main page
     * instead.
     */
    private void moreapp() {

        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio");
        Intent goToMore = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMore);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store?hl=en")));
        }
    }

    /**
     * Fills the fields from MediaStore; with several matches the last row wins, and with none the
     * given path and a zero duration are shown.
     */
    private void FetchDetail(String newUri) {

        // SQLite accepts "==" as equality, so this matches rows whose DATA equals the path
        // exactly.
        String selection = MediaStore.Audio.Media.DATA + " == ?";

        final Cursor mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA},
                selection, new String[]{newUri}, null);
        // Defaults used when no row matches, so the display still gets a path and a zero duration.
        songpath = newUri;
        songduration = 0L;

        while (mCursor.moveToNext()) {
            songid = mCursor.getLong(0);
            songname = mCursor.getString(1);
            songArtist = mCursor.getString(2);
            songduration = mCursor.getLong(3);
            songpath = mCursor.getString(4);
        }

        mCursor.close();


        songpathTextView.setText(songpath);
        SongnameTextView.setText(songname);
        SongDurationTextView.setText(getDuration(songduration));
        ArtistTextView.setText(songArtist);
        // Extension including its dot, taken from the last '.' in the path.
        FormateTextView.setText(songpath.substring(songpath.lastIndexOf("."), songpath.length()));

        Bitmap image = Util.fetchAlbumArt(songpath);
        if (image == null) {
            //Or put any default image
            SongAlbumArtImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_image));
        } else {
            //set the album art in your image view
            SongAlbumArtImageView.setImageBitmap(image);
        }


    }

    /**
     * Same formatting as the song list: 3725000 ms gives "01:02:05" and 185000 ms gives "03:05";
     * hours wrap at 24.
     */
    private String getDuration(Long duration) {
        String finalTimerString = "";

        int dSeconds = (int) (duration / 1000) % 60;
        int dMinutes = (int) (duration / (60 * 1000) % 60);
        int dHours = (int) (duration / (60 * 60 * 1000) % 24);
        
        if (dHours == 0) {
            finalTimerString = String.format("%02d:%02d", dMinutes, dSeconds);
        } else if (dHours != 0) {
            finalTimerString = String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
        }
        return finalTimerString;

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so updates reach only a visible activity.
        PlayerController.registerUpdateListener(this);
        // Called at once so the label matches the current playback state before any update
        // arrives.
        onUpdate();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // CLEAR_TOP finishes the activities above an existing Dashboard in the task,
                // including this one.
                startActivity(new Intent(this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always goes through the same Dashboard navigation as the up
        // button.
        startActivity(new Intent(this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }
    @Override
    protected void onPause() {
        super.onPause();
        PlayerController.unregisterUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUpdate() {
        // "Pause" appears only when the service has started and is playing; every other state
        // shows "Play".
        if (PlayerController.isServiceStarted()) {
            if (PlayerController.isPlaying()) {
                PlayButton.setText("Pause");
            } else {
                PlayButton.setText("Play");
            }
        } else {
            PlayButton.setText("Play");
        }
    }
}
