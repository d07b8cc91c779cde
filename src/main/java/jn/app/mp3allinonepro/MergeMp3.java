/*
 * Lets the user pick songs, joins them in the chosen order into one new audio file and registers
 * that file with the device media library. Picked songs arrive through onActivityResult, each
 * becoming a row in Mp3ContentLayout and an entry in MergeSongArrayList, and the merge button
 * opens SaveDialog once at least two are listed. Saving a valid name builds AudioEntry objects,
 * and DecodeAudioTask turns each source into a raw temp file and fills addAudioTracks. On success
 * MixAudioTask appends those files into one and hands it to AudioEncoder. The result goes to
 * addSongToMediaLibrary, which deletes the temp files, resets the screen and opens
 * SongPreviewActivity.
 */
package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.AudioDecoder;
import jn.app.mp3allinonepro.Utils.AudioEncoder;
import jn.app.mp3allinonepro.Utils.AudioEntry;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.Utils.MD5Util;
import jn.app.mp3allinonepro.Utils.Util;
import jn.app.mp3allinonepro.View.CircularSeekBar;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;

/**
 * Acts as the one click listener for both the screen's buttons and SaveDialog's buttons, telling
 * them apart by view id in onClick.
 */
public class MergeMp3 extends AppCompatActivity implements View.OnClickListener, Library.LibraryRefreshListener, SongClickInteface {

    private Button SaveButton;
    private Button CancelButton;
    private Spinner SaveTypeSpinner;
    private Dialog SaveDialog;
    /**
     * Size in bytes of the read buffers used when copying and joining audio files.
     */
    public static int MAX_BYTE_WIDTH = 1024;
    private TextView NameError;
    private EditText FileNameEditText;
    private Dialog songDecodeDialog;
    private ProgressBar ProgressBarSongDialog;
    /**
     * Trimmed name typed into SaveDialog, stored on each save press; only a name that passes
     * validation reaches DecodeAllMp3Song, and MixAudioTask uses it as the output name without
     * extension.
     */
    private String MergeFilename;
    private Toolbar toolbar;
    private TextView DialogSongName;
    /**
     * Rebuilt from MergeSongArrayList on every merge; DecodeAudioTask rewrites each entry's
     * fileUrl to point at its decoded temp file.
     */
    private ArrayList<AudioEntry> merginglist;
    private TextView ProgressCountTextView;
    private Button AddMp3Layout;
    private Button MergeLayout;
    private Button cancelbutton;
    private RelativeLayout PercentLayoutDialog;
    private CircularSeekBar circularSeekBar;
    /**
     * Selected songs in the order they were added, kept in step with the rows in Mp3ContentLayout;
     * this order is the order of the tracks in the merged output.
     */
    private ArrayList<Song> MergeSongArrayList;
    private Button clearlayout;
    private LinearLayout Mp3ContentLayout;
    public byte[] buffer;
    private LinearLayout MergeBannerFirstLayout;
    private LinearLayout MergeBannerSecondLayout;
    /**
     * Scale from the 0 to 1 progress fractions published by DecodeAudioTask to the percent shown
     * on circularSeekBar.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Request code shared by both ways of opening ChooseSongForMergeActivity, so onActivityResult
     * treats their results the same.
     */
    private static final int SONG_SELECTION = 111;
    /**
     * Running sum of the joined tracks' durations, added up in MixAudioTask, written to the media
     * library entry, and reset to 0 after saving or after an error.
     */
    private long duration;
    private String mFinalMixAudioFile;
    private final List<Song> songResults = new ArrayList<>();
    private HeterogeneousAdapter adapter;
    /**
     * Decoded entries in merge order; cleared and refilled by DecodeAudioTask, then read by
     * MixAudioTask.
     */
    private List<AudioEntry> addAudioTracks = new ArrayList<AudioEntry>();
    private int AdshowCount=3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_mp3);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle("Merge Mp3");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // prepareSaveDialog must run before setOnclicks, because setOnclicks attaches listeners to
        // SaveButton and CancelButton, which are only assigned once the dialog is built.
        init();
        prepareSaveDialog();
        setOnclicks();
        AdshowCount=MyApplication.GetLocalRandomNumber();

    }

    private void init() {
        Library.scanAll(MergeMp3.this);
        buffer = new byte[MAX_BYTE_WIDTH];
        Mp3ContentLayout = (LinearLayout) findViewById(R.id.Mp3ContentLayout);
        AddMp3Layout = (Button) findViewById(R.id.AddAudiolayout);
        MergeLayout = (Button) findViewById(R.id.MergeAudioLayout);
        cancelbutton = (Button) findViewById(R.id.cancelButton);
        clearlayout = (Button) findViewById(R.id.clearlayout);
        MergeSongArrayList = new ArrayList<>();
        MergeBannerFirstLayout = (LinearLayout) findViewById(R.id.MergeBannerFirstLayout);
        MergeBannerSecondLayout = (LinearLayout) findViewById(R.id.MergeBannerSecondLayout);

        final RecyclerView list = (RecyclerView) findViewById(R.id.list);
        SongListSection songListSection = new SongListSection(songResults);
        songListSection.setInterface(MergeMp3.this);
        adapter = new HeterogeneousAdapter()
                .addSection(songListSection);
        list.setAdapter(adapter);
        list.addItemDecoration(new DividerDecoration(this));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);


        // The decode dialog cannot be closed by the user; it is dismissed only from
        // addSongToMediaLibrary, ShowMergeError or MixAudioTask's onPostExecute.
        songDecodeDialog = new Dialog(this, R.style.NewDialog);
        songDecodeDialog.setContentView(R.layout.song_decode_dialog);
        songDecodeDialog.setCancelable(false);

        DialogSongName = (TextView) songDecodeDialog.findViewById(R.id.SongNameDialog);
        ProgressCountTextView = (TextView) songDecodeDialog.findViewById(R.id.ProgressCountTextView);

        circularSeekBar = (CircularSeekBar) songDecodeDialog.findViewById(R.id.seekbarDialog);
        PercentLayoutDialog = (RelativeLayout) songDecodeDialog.findViewById(R.id.PercentLayout);
        ProgressBarSongDialog = (ProgressBar) songDecodeDialog.findViewById(R.id.ProgressBar);


        Constant.setFont(ProgressCountTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(DialogSongName, "Helvetica Neue LT Com 35 Thin.ttf");

        // The percent label is refreshed from this listener, not from onProgressUpdate, which only
        // moves the ring.
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                ProgressCountTextView.setText(progress + "%");

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

    }

    private void setOnclicks() {

        AddMp3Layout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);
        SaveButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);
        clearlayout.setOnClickListener(this);
        cancelbutton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving clears the selection and starts Dashboard with FLAG_ACTIVITY_CLEAR_TOP, so an
        // existing Dashboard in the task is brought forward and the activities above it are
        // finished; super.onBackPressed is not called.
        MergeSongArrayList.clear();
        startActivity(new Intent(MergeMp3.this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the chooser is used, and the Song parcelable under "Song"
        // becomes a new row. Any exception while reading or displaying it is swallowed, so the
        // song is simply not added.
        if (requestCode == SONG_SELECTION && resultCode == RESULT_OK) {

            if (data != null) {
                try {
                    Song song = data.getParcelableExtra("Song");
                    AddSongItem(song);
                }catch(Exception ex){}
            }
        }
    }

    /**
     * Builds one row for the song and appends it below the existing rows, then records the song in
     * MergeSongArrayList, so the list and the layout keep the same order.
     */
    private void AddSongItem(final Song song) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mergeview = inflater.inflate(R.layout.merge_song_item_layout, null);
        final TextView songname, albumname, duration, formate;
        ImageView image, cancleimage;
        songname = (TextView) mergeview.findViewById(R.id.mergesongName);
        albumname = (TextView) mergeview.findViewById(R.id.mergesongalbumname);
        duration = (TextView) mergeview.findViewById(R.id.mergesongduration);
        formate = (TextView) mergeview.findViewById(R.id.mergeSongType);
        image = (ImageView) mergeview.findViewById(R.id.mergesongImage);
        cancleimage = (ImageView) mergeview.findViewById(R.id.crossimage);

        Constant.setFont(songname, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(albumname, "HelveticaNeue Light.ttf");
        Constant.setFont(duration, "HelveticaNeue Light.ttf");
        Constant.setFont(formate, "HelveticaNeue Light.ttf");


        // Album art replaces the layout's default image only when one is found.
        Bitmap art = Util.fetchFullArt(song);
        if (art != null) {
            image.setImageBitmap(art);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        songname.setText(song.getSongName());
        albumname.setText(song.getAlbumName());
        // Shows the extension from the last dot, e.g. /music/track.mp3 gives .mp3. A path with no
        // dot makes substring throw before the row is added, and onActivityResult then drops the
        // song.
        formate.setText(song.getLocation().substring(song.getLocation().lastIndexOf("."), song.getLocation().length()));

        duration.setText(getDuration(song.getSongDuration()));
        Mp3ContentLayout.addView(mergeview);
        MergeSongArrayList.add(song);


        // The cross removes this row and the song captured when the row was built from the
        // selection.
        cancleimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mp3ContentLayout.removeView(mergeview);
                Mp3ContentLayout.removeView(v);
                MergeSongArrayList.remove(song);
            }
        });
        if (MergeSongArrayList.size() == AdshowCount) {
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(MergeMp3.this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.search:
                // The search action opens the same chooser as the add button, adding an extra that
                // the chooser can read, and its result comes back under the same request code.
                Intent intent = new Intent(MergeMp3.this, ChooseSongForMergeActivity.class).putExtra("Extra", "Tageditor");
                startActivityForResult(intent, SONG_SELECTION);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        // Handles the screen's add, merge, clear and back buttons as well as SaveDialog's save and
        // cancel, all registered in setOnclicks.
        switch (v.getId()) {
            case R.id.AddAudiolayout:
                Intent i = new Intent(MergeMp3.this, ChooseSongForMergeActivity.class);
                startActivityForResult(i, SONG_SELECTION);
                break;
            case R.id.MergeAudioLayout:
                // A merge needs at least two songs; with fewer, only a toast is shown and
                // SaveDialog stays closed.
                if (MergeSongArrayList.size() >= 2) {
                    SaveDialog.show();
                } else {
                    Toast.makeText(MergeMp3.this, "Minimum 2 Song required", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clearlayout:
                if (MergeSongArrayList != null) {
                    MergeSongArrayList.clear();
                }
                // Clearing empties both the selection and the rows so they stay in step.
                Mp3ContentLayout.removeAllViews();
                break;
            // This cancel button leaves the screen entirely through onBackPressed, unlike
            // SaveDialog's cancel, which only closes the dialog.
            case R.id.cancelButton:
                SaveDialog.dismiss();
                FileNameEditText.setText("");
                onBackPressed();

                break;
            case R.id.save:

                // The name is checked in two steps: first for being empty after trimming, then
                // against the pattern, which allows letters, digits, underscore, space and hyphen.
                // For example "My Mix-2" passes, while "mix.mp3" is rejected for its dot. The
                // empty check must come first because the pattern also matches an empty string.
                MergeFilename = FileNameEditText.getText().toString().trim();
                if (MergeFilename.length() != 0) {
                    if (MergeFilename.matches("^[a-zA-Z0-9_ -]*$")) {
                        SaveDialog.dismiss();
                        DecodeAllMp3Song();
                    } else {
                        NameError.setText(" * Special character not allowed.");
                        FileNameEditText.requestFocus();
                    }

                } else {
                    NameError.setText("* please enter track name.");
                    FileNameEditText.requestFocus();
                }

                break;
            case R.id.cancel:
                SaveDialog.dismiss();
                break;
        }
    }

    /**
     * Called after a successful encode. It deletes the temp files, inserts a MediaStore row for
     * mp3path and asks the scanner to index the file, then resets this screen and replaces it with
     * SongPreviewActivity, which gets the path under "newsonguri".
     */
    protected void addSongToMediaLibrary(String mp3path, String songName) {
        DeleteTemp();

        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, songName);
        // DATE_ADDED is stored in whole seconds, e.g. 5,400 ms becomes 5.
        values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.DATA, mp3path);
        // Spinner positions follow the order of mTypeArray in prepareSaveDialog (0 music, 1 alarm,
        // 2 notification, 3 ringtone), so exactly one of these flags is set.
        if (SaveTypeSpinner.getSelectedItemPosition() == 0) {
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        }
        if (SaveTypeSpinner.getSelectedItemPosition() == 1) {
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        }
        if (SaveTypeSpinner.getSelectedItemPosition() == 2) {
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        }
        if (SaveTypeSpinner.getSelectedItemPosition() == 3) {
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        }

        values.put(MediaStore.Audio.AudioColumns.ARTIST, MergeMp3.this.getResources().getString(R.string.app_name));
        // The summed duration from MixAudioTask is written here before being reset to 0 below, so
        // the next merge starts its sum from zero.
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        ContentResolver contentResolver = getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        contentResolver.insert(base, values);
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mp3path))));

        callBroadCast();
        FileNameEditText.setText("");

        duration = 0;

        MergeSongArrayList.clear();
        Mp3ContentLayout.removeAllViews();
        songDecodeDialog.dismiss();
        SaveDialog.dismiss();
        Intent intent = new Intent(MergeMp3.this,
                SongPreviewActivity.class);
        intent.putExtra("newsonguri", mp3path);
        startActivity(intent);
        // finish removes this screen from the back stack after the preview is started.
        finish();


    }

    /**
     * Nothing is merged: the temp files and the running duration are cleared, and the chosen
     * songs stay on screen.
     */
    private void ShowMergeError() {
        DeleteTemp();
        duration = 0;
        songDecodeDialog.dismiss();
        MyApplication.ShowDialog(MergeMp3.this, "Oopps!!! Merging encounter some problem.Merging can't be performed.", null);
    }

    /**
     * Deletes every file directly inside the temp merge folder, that is each decoded track and
     * each joined raw file, then rescans storage through callBroadCast.
     */
    private void DeleteTemp() {
        System.out.println("delete file...");
        File dirTemp = new File(MyApplication.TEMP_AUDIO_MERGED_PATH);
        File[] files = dirTemp.listFiles();
        for (File file : files) {
            file.delete();
        }
        callBroadCast();
    }


    /**
     * On API 14 and above it scans the external storage root and rescans the library once the scan
     * completes; on older versions it broadcasts ACTION_MEDIA_MOUNTED and rescans the library at
     * once, without waiting.
     */
    public void callBroadCast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Library.scanAll(MergeMp3.this);
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            Library.scanAll(MergeMp3.this);
        }
    }

    /**
     * Builds SaveDialog once per activity; its views are reused for every merge, and
     * FileNameEditText is emptied after a save or a cancel.
     */
    private void prepareSaveDialog() {
        SaveDialog = new Dialog(this, R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.file_savedialog);

        FileNameEditText = (EditText) SaveDialog.findViewById(R.id.filename);
        SaveTypeSpinner = (Spinner) SaveDialog.findViewById(R.id.ringtone_type);
        NameError = (TextView) SaveDialog.findViewById(R.id.mp3CutnameError);
        SaveButton = (Button) SaveDialog.findViewById(R.id.save);
        CancelButton = (Button) SaveDialog.findViewById(R.id.cancel);

        Constant.setFont(FileNameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(NameError, "HelveticaNeue Light.ttf");
        Constant.setFont(SaveButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(CancelButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.textchangeListnerOnEdittext(FileNameEditText, NameError);

        // The order of these four entries is the position mapping that addSongToMediaLibrary
        // relies on when setting the type flag.
        ArrayList<String> mTypeArray = new ArrayList<>();
        mTypeArray.add(getResources().getString(R.string.type_music));
        mTypeArray.add(getResources().getString(R.string.type_alarm));
        mTypeArray.add(getResources().getString(R.string.type_notification));
        mTypeArray.add(getResources().getString(R.string.type_ringtone));
        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, mTypeArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        SaveTypeSpinner.setAdapter(adapter);

    }

    @Override
    public void onLibraryRefreshed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Library refresh callbacks are registered only while this screen is in the foreground and
        // removed again in onPause.
        Library.addRefreshListener(MergeMp3.this);
        onLibraryRefreshed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.removeRefreshListener(MergeMp3.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSongListitemClicked(final Song song, int index) {
    }


    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once there is a whole hour. For 185,000 ms: 185 %
     * 60 = 5 seconds, 3 minutes, 0 hours, giving "03:05". For 3,725,000 ms: 3725 % 60 = 5 seconds,
     * 62 % 60 = 2 minutes, 1 hour, giving "01:02:05". Hours wrap at 24.
     */
    private String getDuration(Long duration) {
        final int dSeconds = (int) (duration / 1000) % 60;
        final int dMinutes = (int) ((duration / (1000 * 60)) % 60);
        final int dHours = (int) ((duration / (1000 * 60 * 60)) % 24);
        if (dHours == 0) {
            return String.format("%02d:%02d",  dMinutes,dSeconds);
        } else if (dHours != 0) {
            return String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
        }
        return "";
    }

    /**
     * Copies each selected Song into a new AudioEntry in list order, switches the dialog to the
     * percent ring and starts DecodeAudioTask, which reads merginglist from its background thread.
     */
    private void DecodeAllMp3Song() {

        merginglist = new ArrayList<AudioEntry>();
        for (int i = 0; i < MergeSongArrayList.size(); i++) {
            AudioEntry audioEntry = new AudioEntry();
            Song song = MergeSongArrayList.get(i);
            audioEntry.id = song.getSongId();
            audioEntry.duration = song.getSongDuration();
            audioEntry.artist = song.getArtistName();
            audioEntry.mime = getMimeType(song);
            audioEntry.fileName = song.getSongName();
            audioEntry.fileUrl = song.getLocation();
            merginglist.add(audioEntry);
        }
        PercentLayoutDialog.setVisibility(View.VISIBLE);
        ProgressBarSongDialog.setVisibility(View.GONE);
        songDecodeDialog.show();
        new DecodeAudioTask().execute();

    }


    /**
     * Looks up the song's MIME type in MediaStore by _ID. If several rows came back the last one
     * wins, and with no row the result stays an empty string, which sends the track down the
     * AudioDecoder branch.
     */
    private String getMimeType(Song song) {
        String mime = "";
        String selection = MediaStore.Audio.Media._ID + " == " + "'" + song.getSongId() + "'";
        Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.MIME_TYPE}, selection, null, null);
        while (mCursor.moveToNext()) {
            mime = mCursor.getString(0);
        }
        mCursor.close();
        return mime;
    }


    /**
     * Runs on a background thread and processes the tracks one after another, with UI changes
     * going through runOnUiThread or publishProgress. It stops at the first failing track and
     * returns false, leaving addAudioTracks with only the tracks done so far.
     */
    public class DecodeAudioTask extends AsyncTask<Void, Double, Boolean> {


        @Override
        protected Boolean doInBackground(Void... vo) {
            // Cleared first so that a retry after an error starts without tracks from the earlier
            // attempt.
            addAudioTracks.clear();
            for (int i = 0; i < merginglist.size(); i++) {
                final AudioEntry decAudio = merginglist.get(i);
                MergeMp3.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogSongName.setText(decAudio.fileName);
                    }
                });
                // The temp name is the MD5 of the source path, so the same source always maps to
                // the same temp file, and a song picked twice is decoded twice into that one file.
                String decodeFilePath = MyApplication.TEMP_AUDIO_MERGED_PATH + "/" + MD5Util.getMD5Str(decAudio.fileUrl);
                File decodeFile = new File(decodeFilePath);
                // A MIME type containing x-ms-wma is handled by dropping the first 44 bytes and
                // copying the rest unchanged into the temp file, which the entry then points at.
                // Every other type goes through AudioDecoder.
                if (decAudio.mime.contains("x-ms-wma")) {
                    FileInputStream fisWavFile = null;
                    FileOutputStream fosRawAudioFile = null;
                    try {
                        File srcAudioFile = new File(decAudio.fileUrl);
                        long audioFileSize = srcAudioFile.length();
                        fisWavFile = new FileInputStream(srcAudioFile);
                        fosRawAudioFile = new FileOutputStream(decodeFile);
                        // cut wav header
                        fisWavFile.read(new byte[44]);
                        int readCount = 0;
                        byte[] readBytes = new byte[MAX_BYTE_WIDTH];
                        // Starts at 44 so the skipped header counts toward progress. For a
                        // 10,044-byte file, after the first full 1,024-byte read the total is
                        // 1,068 and the fraction is 1,068 / 10,044 ≈ 0.106, shown as 10%.
                        double totalReadCount = 44;
                        while ((readCount = fisWavFile.read(readBytes)) != -1) {
                            fosRawAudioFile.write(readBytes, 0, readCount);
                            totalReadCount += readCount;
                            publishProgress(totalReadCount / audioFileSize);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        try {
                            if (null != fisWavFile)
                                fisWavFile.close();
                            if (null != fosRawAudioFile)
                                fosRawAudioFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    decAudio.fileUrl = decodeFilePath;
                } else {
                    AudioDecoder audioDec = AudioDecoder.createDefaultDecoder(decAudio.fileUrl);
                    try {
                        // The entry's fileUrl is switched to the decoded path before decoding, so
                        // MixAudioTask reads the decoded output rather than the source file, as the
                        // x-ms-wma branch above does after its copy.
                        decAudio.fileUrl = decodeFilePath;
                        audioDec.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {

                            @Override
                            public void onDecode(byte[] decodeBytes, double decodeProgress)
                                    throws IOException {
                                // Decoder progress is passed on unchanged, so it is read as a
                                // fraction from 0 to 1, like the copy branch's.
                                publishProgress(decodeProgress);
                            }
                        });

                        audioDec.decodeToFile(decodeFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // Tracks are appended in merge order, and MixAudioTask joins them in this same
                // order.
                addAudioTracks.add(decAudio);


            }


            return true;
        }

        @Override
        protected void onProgressUpdate(final Double... values) {
            super.onProgressUpdate(values);
            // The fraction becomes a percent, e.g. 0.37 * 100 = 37; since each track publishes its
            // own fraction, the ring shows the current track, not the whole merge.
            circularSeekBar.setProgress((int) (values[0] * MAX_PROGRESS));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A track that failed to read or decode returned false, and nothing is merged.
            if (result) {
                MixAudio();
            } else {
                ShowMergeError();
            }
        }
    }

    /**
     * MergeFilename is stored by the save handler before decoding starts, so it is set when this
     * is reached from DecodeAudioTask.
     */
    private void MixAudio() {
        if (MergeFilename != null) {
            MixTwoAudio(MergeFilename);
        }
    }

    /**
     * Makes sure the temp and output folders exist, swaps the percent ring for an indeterminate
     * spinner because joining and encoding publish no progress, and starts MixAudioTask.
     */
    private void MixTwoAudio(String mixFilename) {
        File tempAudioDir = new File(MyApplication.TEMP_AUDIO_MERGED_PATH);
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }

        File AudioDir = new File(MyApplication.MERGED_AUDIO_PATH);
        if (!AudioDir.exists()) {
            AudioDir.mkdirs();
        }
        PercentLayoutDialog.setVisibility(View.GONE);
        ProgressBarSongDialog.setVisibility(View.VISIBLE);
        ProgressBarSongDialog.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffcc00"), PorterDuff.Mode.SRC_IN);
        DialogSongName.setText("Please wait while we are merging your songs.");
        new MixAudioTask(mixFilename).execute();

    }

    /**
     * Joins the decoded tracks into one raw file on a background thread and encodes it to a .mp3
     * path under MERGED_AUDIO_PATH. The background work sets mFinalMixAudioFile, which
     * onPostExecute then reads on the UI thread.
     */
    class MixAudioTask extends AsyncTask<Void, Double, Boolean> {

        String mixaudioFilename;
        private ArrayList<Long> durationList;

        public MixAudioTask(String mixFilename) {
            mixaudioFilename = mixFilename;
            durationList = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... vo) {

            boolean isMixSingleAudio = false;
            String rawAudioFile = null;
            // With a single decoded track no joining is done, and that track's file is encoded
            // directly.
            if (addAudioTracks.size() == 1) {
                isMixSingleAudio = true;
                AudioEntry audioEntry = addAudioTracks.iterator().next();
                rawAudioFile = audioEntry.fileUrl;
            }

            if (!isMixSingleAudio) {
                File[] rawAudioFiles = new File[addAudioTracks.size()];
                StringBuilder sbMix = new StringBuilder();
                // Collects the track files, the concatenated IDs and the durations in merge order;
                // e.g. tracks with IDs 12 and 7 and durations 180,000 and 95,000 give the string
                // "127" and add 275,000 to duration.
                for (int index = 0; index < addAudioTracks.size(); index++) {
                    AudioEntry audioEntry = addAudioTracks.get(index);
                    rawAudioFiles[index] = new File(audioEntry.fileUrl);
                    sbMix.append(audioEntry.id);
                    duration += audioEntry.duration;
                    durationList.add(audioEntry.duration);
                }
                // The joined file is named by the MD5 of the concatenated IDs, so the same
                // selection in the same order reuses the same temp name.
                String mixFilePath = MyApplication.TEMP_AUDIO_MERGED_PATH + "/" + MD5Util.getMD5Str(sbMix.toString());
                FileOutputStream fos = null;
                FileInputStream fisToFinal = null;
                try {
                    // append every decoded track to one raw file
                    fos = new FileOutputStream(mixFilePath);
                    fisToFinal = new FileInputStream(mixFilePath);
                    // The bytes of each file are written in turn to fos, so the output is the
                    // tracks back to back; a file that does not exist is skipped.
                    for (File file : rawAudioFiles) {
                        if (!file.exists()) {
                            continue;
                        }
                        FileInputStream fis = new FileInputStream(file);

                        SequenceInputStream sis = new SequenceInputStream(fisToFinal, fis);

                        byte[] buf1 = new byte[MAX_BYTE_WIDTH];
                        try {
                            for (int readNum; (readNum = fis.read(buf1)) != -1; ) {
                                fos.write(buf1, 0, readNum);
                            }

                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                            if (sis != null) sis.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        if (fisToFinal != null) {
                            fisToFinal.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                rawAudioFile = mixFilePath;
            }

            // encode the raw audio to the final file
            AudioEncoder aacEncoder = AudioEncoder.createAacEncoder(rawAudioFile);

            // The final path is the name from SaveDialog with .mp3 appended, e.g. "My Mix" gives
            // MERGED_AUDIO_PATH + "/My Mix.mp3".
            String finalMixPath = MyApplication.MERGED_AUDIO_PATH + "/" + mixaudioFilename + ".mp3";
            aacEncoder.encodeToFile(finalMixPath);
            mFinalMixAudioFile = finalMixPath;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This runs on the UI thread after encoding. It registers the file, clears the
            // selection and opens the preview screen; a joined file that failed to write is not.
            if (!result) {
                ShowMergeError();
                return;
            }
            addSongToMediaLibrary(mFinalMixAudioFile, mixaudioFilename);

            songDecodeDialog.dismiss();

            super.onPostExecute(result);
        }
    }
}
