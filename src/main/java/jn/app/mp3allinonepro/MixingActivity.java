/*
 * Mixes songs passed in by the caller into one new audio file, registers it in the device media
 * library and offers to play it. onCreate reads the song list and output name, then starts a chain
 * of background steps. DecodeAudioTask turns entry 0 into a raw temp file, DecodeAudioTask1 does
 * the same for entry 1, and MixAudio then hands off to MixAudioTask. MixAudioTask mixes the
 * decoded tracks, encodes the result, and ConvertToMp3 converts it to MP3. addSongToMediaLibrary
 * inserts the result, cleans the temp files and shows a result card with a Play button. The steps
 * share addAudioTracks and the dialog views, so each one starts only when the previous one
 * completes.
 */
package jn.app.mp3allinonepro;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.AudioDecoder;
import jn.app.mp3allinonepro.Utils.AudioEncoder;
import jn.app.mp3allinonepro.Utils.AudioEntry;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.MD5Util;
import jn.app.mp3allinonepro.Utils.MultiAudioMixer;
import jn.app.mp3allinonepro.View.CircularSeekBar;

/**
 * Implements PlayerController.UpdateListener so the Play button label can follow playback state,
 * but only while registered between onResume and onPause.
 */
public class MixingActivity extends AppCompatActivity implements PlayerController.UpdateListener {


    private Toolbar toolbar;
    private RelativeLayout SongItemLayout;
    /**
     * AudioEntry copies of the incoming songs, built once by DecodeAllMp3Song and indexed by
     * position; the decode chain reads only positions 0 and 1.
     */
    private ArrayList<AudioEntry> mixingSongList;
    /**
     * Songs received through the "MixerList" intent extra; DecodeAllMp3Song reads it without a
     * null check, so the extra must be present.
     */
    private ArrayList<Song> mixersongList;
    /**
     * Decoded tracks ready for mixing, filled by the decode tasks from their background threads
     * and read by MixAudioTask. It is cleared before decoding starts and again after a successful
     * save. Because it is a HashSet, its iteration order, and so the order of files given to the
     * mixer, is not the insertion order.
     */
    private Set<AudioEntry> addAudioTracks = new HashSet<>();
    private LinearLayout DecodeViewLayout;
    private RelativeLayout MixingNativeLayout;
    private Button PlayButton;
    private TextView SongnameTextView, ArtistTextView, FormateTextView, songpathTextView,
            DialogSongName,ProgressCountTextView;
    private TextView SongDurationTextView;
    private ImageView SonginstanceArt;
    private CircularSeekBar circularSeekBar;
    private RelativeLayout PercentLayoutDialog;
    private ProgressBar ProgressBarSongDialog;
    /**
     * Output title from the "FileName" extra; MixAudio runs the mix only when it is non-empty.
     */
    private String MixFilename;
    private TextView SongWarninngMixing;
    /**
     * mFinalMixAudioFile receives the encoded intermediate path in MixAudioTask, and NewSongPath
     * receives the final MP3 path in addSongToMediaLibrary.
     */
    private String mFinalMixAudioFile,NewSongPath;
    TextView txt_more;
    ImageView image_more;
    /**
     * Scale from the decoder's fractional progress to the seek bar's percent range.
     */
    private static final int MAX_PROGRESS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixing);

        // getParcelableArrayListExtra returns null when the extra is missing, and DecodeAllMp3Song
        // would then fail on size().
        mixersongList = getIntent().getParcelableArrayListExtra("MixerList");

         // getExtras() and the "FileName" value are used without null checks, so the caller must
         // always supply this extra.
         MixFilename = getIntent().getExtras().getString("FileName");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        SonginstanceArt = (ImageView) findViewById(R.id.songImage);
        SongItemLayout = (RelativeLayout) findViewById(R.id.SongItemLayout);


        if (toolbar != null) {
            toolbar.setTitle("Mp3 Mixer");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        DecodeViewLayout = (LinearLayout) findViewById(R.id.DecodeViewLayout);
        MixingNativeLayout = (RelativeLayout) findViewById(R.id.MixingNativeLayout);
        PlayButton = (Button) findViewById(R.id.PlayButton);
        SongnameTextView = (TextView) findViewById(R.id.songName);
        songpathTextView = (TextView) findViewById(R.id.songpathTextView);
        ArtistTextView = (TextView) findViewById(R.id.songartist);
        FormateTextView = (TextView) findViewById(R.id.songtypeformate);
        SongDurationTextView = (TextView) findViewById(R.id.songduration);
        SongWarninngMixing = (TextView) findViewById(R.id.SongWarninngMixing);
        image_more=(ImageView)findViewById(R.id.image_more);
        txt_more=(TextView)findViewById(R.id.txt_more);
        // Percent Layout
        DialogSongName = (TextView) findViewById(R.id.SongNameMixing);
        ProgressCountTextView=(TextView)findViewById(R.id.ProgressCountTextView);
        circularSeekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        PercentLayoutDialog = (RelativeLayout) findViewById(R.id.PercentLayoutMixing);
        ProgressBarSongDialog = (ProgressBar) findViewById(R.id.ProgressBarMixing);

        Constant.setFont(txt_more,"HelveticaNeue Light.ttf");
        Constant.setFont(ProgressCountTextView,"HelveticaNeue Light.ttf");

        Constant.setFont(DialogSongName, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(PlayButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(SongnameTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(ArtistTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(SongWarninngMixing, "HelveticaNeue Light.ttf");
        Constant.setFont(SongDurationTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(FormateTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(songpathTextView, "HelveticaNeue Light.ttf");

        // The circular seek bar serves as a progress display during decoding; the listener mirrors
        // every progress change into the percent label, e.g. 45 shows "45%".
        circularSeekBar
                .setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(CircularSeekBar circularSeekBar,
                                                  int progress, boolean fromUser) {

                        ProgressCountTextView.setText(progress + "%");
                    }

                    @Override
                    public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(CircularSeekBar seekBar) {
                    }
                });


        image_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreapp();

            }
        });


        // Decoding starts only after every view is bound, because the tasks write to the dialog
        // views and the seek bar.
        DecodeAllMp3Song();
    }




    /**
     * Opens a store page with ACTION_VIEW. If no installed activity can handle it,
     * ActivityNotFoundException triggers a second attempt with a general store web page.
     */
    private void moreapp() {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer");
            Intent goToMore = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMore);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
            }
        }



    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means playback changes while the screen is hidden are not delivered
        // to this activity.
        PlayerController.unregisterUpdateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerController.registerUpdateListener(this);
        // Calls onUpdate at once so the label catches up with any state change missed while the
        // listener was unregistered.
        onUpdate();
    }

    /**
     * Sets the Play button text from PlayerController.isPlaying(); it is called both by the
     * controller and directly from onResume.
     */
    @Override
    public void onUpdate() {
        if (PlayerController.isPlaying()) {
            PlayButton.setText("Pause");
        } else {
            PlayButton.setText("Play");
        }
    }

    /**
     * Builds the AudioEntry list from the incoming songs, shows the percent dialog with the
     * spinner hidden, and starts decoding entry 0. Entry 1 is requested later by
     * DecodeAudioTask.onPostExecute, so the list must hold at least two songs or get(0)/get(1)
     * throws IndexOutOfBoundsException.
     */
    private void DecodeAllMp3Song() {
        mixingSongList = new ArrayList<>();
        for (int i = 0; i < mixersongList.size(); i++) {
            Song updatedMixer = mixersongList.get(i);
            AudioEntry audioEntry = new AudioEntry();
            audioEntry.id = updatedMixer.getSongId();
            audioEntry.album = updatedMixer.getAlbumName();
            audioEntry.artist = updatedMixer.getArtistName();
            audioEntry.duration = updatedMixer.getSongDuration();
            audioEntry.fileName = updatedMixer.getSongName();
            audioEntry.fileUrl = updatedMixer.getLocation();
            // The MIME type comes from a MediaStore lookup by song id; it is "" when no row
            // matches, and the decode tasks then take the decoder branch.
            audioEntry.mime = getMimeType(updatedMixer);

            mixingSongList.add(audioEntry);
        }
        // Clears tracks left from an earlier run so the mixer sees only the tracks decoded in this
        // pass.
        addAudioTracks.clear();
        PercentLayoutDialog.setVisibility(View.VISIBLE);
        ProgressBarSongDialog.setVisibility(View.GONE);

        DialogSongName.setText(mixingSongList.get(0).fileName);
        new DecodeAudioTask(mixingSongList.get(0)).execute();





    }



    /**
     * Entry point reached from DecodeAudioTask1 once the second decode finishes; with an empty
     * file name nothing happens and the percent dialog stays on screen.
     */
    private void MixAudio() {
        if (MixFilename.length()!=0) {
            MixTwoAudio(MixFilename);
        }
    }


    /**
     * Ensures the temp and output directories exist before the background task writes to them. It
     * then swaps the percent dialog for an indeterminate spinner tinted with a fixed colour,
     * because mixing reports no progress.
     */
    private void MixTwoAudio(String MixSongtitle) {
        File tempDir = new File(MyApplication.TEMP_AUDIO_PATH);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File audioDir = new File(MyApplication.MIXED_AUDIO_PATH);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        PercentLayoutDialog.setVisibility(View.GONE);
        ProgressBarSongDialog.setVisibility(View.VISIBLE);
        ProgressBarSongDialog.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffcc00"), PorterDuff.Mode.SRC_IN);
        DialogSongName.setText("Please wait while we are Mixing your songs.");
        new MixAudioTask(MixSongtitle).execute();

    }


    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss when whole hours remain. For example, 240000
     * gives 240 s, so 4 min and 0 s, shown as "04:00". 3725000 gives 5 s, 2 min and 1 h, shown as
     * "01:02:05". Hours are taken modulo 24, so durations of a day or more wrap.
     */
    public String getDuration(Long duration) {

        int seconds = (int) ((duration / 1000) % 60);
        int minutes = (int) ((duration / (1000 * 60)) % 60);
        int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
        String result = "";
        if (hours == 0) {
            result = String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return result;
    }




    /**
     * Background step that turns the decoded tracks into the final file: raw mix, then encoder,
     * then MP3 conversion. The execution order is set by the caller, MixTwoAudio.
     */
    class MixAudioTask extends AsyncTask<Void, Double, Boolean> {

        String mixaudioFilename;
        /**
         * Durations of the mixed tracks in milliseconds; ConvertToMp3 sorts them in descending
         * order so that index 0 is the longest, which becomes the stored duration.
         */
        private ArrayList<Long> durationList;

        public MixAudioTask(String MixSongtitle) {
            mixaudioFilename = MixSongtitle;
            durationList = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int audioSize = addAudioTracks.size();
            String rawAudioFile = null;
            boolean isSingleAudio = false;
            // With a single decoded track there is nothing to mix, so its raw decoded file is
            // encoded directly.
            if (audioSize == 1) {
                isSingleAudio = true;
                AudioEntry audioEntry = addAudioTracks.iterator().next();
                rawAudioFile = audioEntry.fileUrl;
                durationList.add(audioEntry.duration);
            }


            if (!isSingleAudio) {
                File[] rawAudioFiles = new File[audioSize];
                int index = 0;
                StringBuilder sbMix = new StringBuilder();
                for (AudioEntry audioEntry : addAudioTracks) {
                    rawAudioFiles[index++] = new File(audioEntry.fileUrl);
                    sbMix.append(audioEntry.id);
                    durationList.add(audioEntry.duration);
                }
                // The temp file name is the MD5 of the concatenated track ids, so the same set of
                // tracks, taken in the same set order, always reuses the same temp path.
                final String mixFilePath = MyApplication.TEMP_AUDIO_PATH +"/"+ MD5Util.getMD5Str(sbMix.toString());
                try {



                    MultiAudioMixer audioMixer = MultiAudioMixer.createAudioMixer();

                    audioMixer.setOnAudioMixListener(new MultiAudioMixer.OnAudioMixListener() {
                        // The stream opens when the anonymous listener is created, so a
                        // FileNotFoundException here skips the mix and is caught below. The stream
                        // stays open across all onMixing calls until an error or completion closes
                        // it.
                        FileOutputStream fosRawMixAudio = new FileOutputStream(mixFilePath);
                        @Override
                        public void onMixing(byte[] mixBytes) throws IOException {
                            // Each mixed chunk is appended in the order the mixer delivers it, so
                            // the file holds one continuous raw stream.
                            fosRawMixAudio.write(mixBytes);
                        }

                        @Override
                        public void onMixError(int errorType) {
                            try {
                                if (fosRawMixAudio != null) {
                                    fosRawMixAudio.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMixComplete() {
                            try {
                                if (fosRawMixAudio != null) {
                                    fosRawMixAudio.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The listener is registered before mixing begins so that no chunk is
                    // delivered without a stream to receive it.
                    audioMixer.mixAudios(rawAudioFiles);
                    // Reached only when mixAudios returns without throwing; rawAudioFile then
                    // points at the mixed temp file for the encoder.
                    rawAudioFile = mixFilePath;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }


            AudioEncoder aacEncoder = AudioEncoder.createAacEncoder(rawAudioFile);
            // The intermediate encoded file goes in the mixed-audio folder under the user's title.
            // It is deleted by DeleteTemp once conversion succeeds or fails.
            String finalMixPath = MyApplication.MIXED_AUDIO_PATH +"/"+ mixaudioFilename + ".aac";
            aacEncoder.encodeToFile(finalMixPath);
            mFinalMixAudioFile = finalMixPath;

            // Conversion is started from this background thread; its result arrives through the
            // callback in ConvertToMp3 and not through this task's return value.
            ConvertToMp3(new File(finalMixPath), mixaudioFilename, durationList, finalMixPath);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


        }
    }
    /**
     * Sorts the durations in descending order, then asks AndroidAudioConverter to turn the encoded
     * file into MP3. On success the output goes to addSongToMediaLibrary. On failure the temp and
     * intermediate files are removed and an error dialog is shown; closing it leaves the screen
     * through onBackPressed.
     */
    private void ConvertToMp3(File file, final String finalMixName, final ArrayList<Long> durationList, final String finalMixPath) {
        Collections.sort(durationList, new Comparator<Long>() {

            @Override
            public int compare(Long lhs, Long rhs) {
                // Comparing rhs to lhs reverses natural order, e.g. [180000, 240000] becomes
                // [240000, 180000].
                return rhs.compareTo(lhs);
            }
        });


        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                System.out.println("onSuccess " + convertedFile.getAbsolutePath());
                addSongToMediaLibrary(convertedFile.getAbsolutePath(), durationList, finalMixName, finalMixPath);
            }

            @Override
            public void onFailure(Exception error) {
                DeleteTemp(finalMixPath);
                ShowMixError();
            }
        };

        AndroidAudioConverter.with(MixingActivity.this)
                .setFile(file)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    /**
     * Registers the converted MP3 in MediaStore with the app name as artist and album and the
     * longest source duration, then requests a scan of the new file. It then removes temp files,
     * rebuilds the song library and fills the result card. The Play button looks up the new song's
     * MediaStore id on each click.
     */
    protected void addSongToMediaLibrary(final String absolutePath, ArrayList<Long> durationList, String finalMixName, String finalMixPath) {
        DecodeViewLayout.setVisibility(View.GONE);
        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();
        values.put(MediaStore.Audio.Media.TITLE, finalMixName);
        // MediaStore DATE_ADDED is in seconds, so milliseconds are divided by 1000.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, absolutePath);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.ALBUM, getResources().getString(R.string.app_name));
        // durationList was sorted in descending order, so index 0 is the longest track; the mix
        // is stored as lasting that long.
        values.put(MediaStore.Audio.Media.DURATION, durationList.get(0));
        ContentResolver contentResolver = getContentResolver();
        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,values);
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(absolutePath)));
        sendBroadcast(intent);
        // Deletes everything in the temp folder plus the intermediate encoded file; callBroadCast
        // then rescans storage.
        DeleteTemp(finalMixPath);

        addAudioTracks.clear();

        SongItemLayout.setVisibility(View.VISIBLE);
        NewSongPath = absolutePath;

        // Rebuilds the library so that Library.findSongpostionLong can find the new song when Play
        // is pressed.
        Library.scanOnlySongs(MixingActivity.this);

        SongnameTextView.setText(finalMixName);
        ArtistTextView.setText(getResources().getString(R.string.app_name));
        songpathTextView.setText(absolutePath);
        SongDurationTextView.setText(getDuration(durationList.get(0)));
        // Shows the extension including the dot, e.g. ".../mix.mp3" gives ".mp3"; lastIndexOf
        // returns -1 for a path without a dot, and substring would then throw.
        FormateTextView.setText(absolutePath.substring(absolutePath.lastIndexOf("."), absolutePath.length()));
        SonginstanceArt.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_image));
        PlayButton.setVisibility(View.VISIBLE);
        PlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is fetched on every click by matching the file path, because the row may
                // be rescanned after insert.
                long songid = FetchDetail(absolutePath);
                if (PlayerController.getNowPlaying() != null) {
                    // When another song is playing, or nothing is, the whole library is queued
                    // starting at the new song. When the new song is already the current one, its
                    // playback is toggled.
                    if (PlayerController.getNowPlaying().getSongId() != songid) {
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


    }

    /**
     * Returns the MediaStore _ID of the row whose DATA path equals the argument, or 0 when no row
     * matches; only the first match is read.
     */
    private long FetchDetail(String newUri) {
        String selection = MediaStore.Audio.Media.DATA + " == ?";
        Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                selection,
                new String[]{newUri},
                null
        );
        long songId = 0;
        if (mCursor.moveToNext()) {
            songId = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        }
        mCursor.close();
        return songId;
    }

    /**
     * Looks up a song's MIME type by id. The while loop keeps the last matching row's value, and
     * "" is returned when nothing matches.
     */
    private String getMimeType(Song mixSong) {
        String mimeType = "";
        String selection = MediaStore.Audio.Media._ID + " == '" + mixSong.getSongId() + "'";
        Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.MIME_TYPE},
                selection,
                null,
                null
        );

        while (mCursor.moveToNext()) {
            mimeType = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
        }
        mCursor.close();
        return mimeType;
    }


    /**
     * Stops playback, finishes this activity, then starts Dashboard with FLAG_ACTIVITY_CLEAR_TOP
     * so an existing Dashboard instance is brought forward and the activities above it are closed.
     */
    @Override
    public void onBackPressed() {
        PlayerController.stop();
        super.onBackPressed();
        startActivity(new Intent(MixingActivity.this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    /**
     * Decodes the first selected song into a raw file named by the MD5 of its source path,
     * updating the seek bar as it goes. When it completes, it starts DecodeAudioTask1 for the
     * second song.
     */
    public class DecodeAudioTask extends AsyncTask<Void, Double, Boolean> {
        AudioEntry decAudio;

        public DecodeAudioTask(AudioEntry audioEntry) {
            decAudio = audioEntry;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            final String decodeFilePath =  MyApplication.TEMP_AUDIO_PATH + "/" + MD5Util.getMD5Str(decAudio.fileUrl);
            final File decodeFile = new File(decodeFilePath);
            // For an "x-ms-wma" MIME type the file is copied as raw bytes after a fixed header
            // skip rather than passed to the decoder; the copy joins the tracks.
            if (decAudio.mime.contains("x-ms-wma")) {

                FileInputStream fisWavFile = null;
                FileOutputStream fosRawAudioFile = null;
                try {
                    File srcAudioFile = new File(decAudio.fileUrl);

                    fisWavFile = new FileInputStream(srcAudioFile);
                    fosRawAudioFile = new FileOutputStream(decodeFile);

                    int readCount;
                    byte[] buffer = new byte[1024];

                    // skip the 44-byte WAV header, copy the raw samples
                    fisWavFile.read(new byte[44]);
                    // Copies in 1024-byte chunks; readCount limits each write so a short final
                    // chunk adds no stale bytes.
                    while ((readCount = fisWavFile.read(buffer)) != -1) {
                        fosRawAudioFile.write(buffer, 0, readCount);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                finally {
                    try {
                        if (fisWavFile != null) {
                            fisWavFile.close();
                        }

                        if (fosRawAudioFile != null) {
                            fosRawAudioFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // As in the decoder branch, the entry joins the tracks pointing at its raw copy.
                decAudio.fileUrl = decodeFilePath;
                addAudioTracks.add(decAudio);
            } else {
                AudioDecoder audioDec = AudioDecoder.createDefaultDecoder(decAudio.fileUrl);

                try {
                    // fileUrl is repointed at the decoded output before decoding, so the entry
                    // later added to addAudioTracks gives MixAudioTask the raw file instead of the
                    // source.
                    decAudio.fileUrl = decodeFilePath;

                    audioDec.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {
                        @Override
                        public void onDecode(byte[] buffer, double duration) throws IOException {
                            // The decoder's value is forwarded to the UI thread, where
                            // onProgressUpdate scales it to a percentage.
                            publishProgress(duration);
                        }
                    });
                    audioDec.decodeToFile(decodeFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                // Reached only when decoding succeeded; a failed decode returned false above.
                addAudioTracks.add(decAudio);
            }


            return true;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Treats the value as a fraction of the whole: 0.457 * 100 = 45.7, truncated to 45.
            int p = (int) (values[0] * MAX_PROGRESS);
            circularSeekBar.setProgress(p);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Chains to the second song only after the first decode succeeds; onPostExecute runs
            // on the UI thread, so the dialog label can be updated here.
            if (!result) {
                ShowMixError();
                return;
            }
            DialogSongName.setText(mixingSongList.get(1).fileName);
            new DecodeAudioTask1(mixingSongList.get(1)).execute();
        }
    }
    /**
     * Same decoding steps as DecodeAudioTask, applied to the second song. On completion it starts
     * mixing instead of decoding another track.
     */
    public class DecodeAudioTask1 extends AsyncTask<Void, Double, Boolean> {
        AudioEntry decAudio;

        public DecodeAudioTask1(AudioEntry audioEntry) {
            decAudio = audioEntry;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            final String decodeFilePath =  MyApplication.TEMP_AUDIO_PATH + "/" + MD5Util.getMD5Str(decAudio.fileUrl);
            final File decodeFile = new File(decodeFilePath);
            // Same header-skip copy as in DecodeAudioTask for sources whose MIME type contains
            // "x-ms-wma".
            if (decAudio.mime.contains("x-ms-wma")) {

                FileInputStream fisWavFile = null;
                FileOutputStream fosRawAudioFile = null;
                try {
                    File srcAudioFile = new File(decAudio.fileUrl);

                    fisWavFile = new FileInputStream(srcAudioFile);
                    fosRawAudioFile = new FileOutputStream(decodeFile);

                    int readCount;
                    byte[] buffer = new byte[1024];

                    // skip the 44-byte WAV header, copy the raw samples
                    fisWavFile.read(new byte[44]);
                    while ((readCount = fisWavFile.read(buffer)) != -1) {
                        fosRawAudioFile.write(buffer, 0, readCount);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                finally {
                    try {
                        if (fisWavFile != null) {
                            fisWavFile.close();
                        }

                        if (fosRawAudioFile != null) {
                            fosRawAudioFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // As in the decoder branch, the entry joins the tracks pointing at its raw copy.
                decAudio.fileUrl = decodeFilePath;
                addAudioTracks.add(decAudio);
            } else {
                AudioDecoder audioDec = AudioDecoder.createDefaultDecoder(decAudio.fileUrl);

                try {
                    // Repointing fileUrl here lets MixAudioTask read the decoded file rather than
                    // the source.
                    decAudio.fileUrl = decodeFilePath;


                    audioDec.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {
                        @Override
                        public void onDecode(byte[] buffer, double duration) throws IOException {
                            publishProgress(duration);
                        }
                    });


                    audioDec.decodeToFile(decodeFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                // Second addition to the shared set; MixAudioTask will read a size of 2 when both
                // entries were added and compare as distinct.
                addAudioTracks.add(decAudio);
            }


            return true;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            int p = (int) (values[0] * MAX_PROGRESS);
            circularSeekBar.setProgress(p);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Mixing follows the second decode only when it succeeded.
            if (result) {
                MixAudio();
            } else {
                ShowMixError();
            }
        }
    }

    /**
     * Shown when a song can't be read or decoded or the conversion fails: nothing is mixed, and
     * closing the dialog leaves the screen.
     */
    private void ShowMixError() {
        MyApplication.ShowDialog(MixingActivity.this, "Oopps!!! Mixing encounter some problem.Mixing can't be performed.", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow is treated the same as the back key, stopping playback and
            // returning to Dashboard.
            case android.R.id.home:

                onBackPressed();


                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes each file listed directly under the temp folder, then the given intermediate file,
     * then triggers a media rescan so the removed files leave the library.
     */
    private void DeleteTemp(String oldpath) {
        File dirtemp = new File(MyApplication.TEMP_AUDIO_PATH);
        // listFiles returns null when the folder does not exist, and the loop would then throw.
        File[] filetemp = dirtemp.listFiles();
        for (int i = 0; i < filetemp.length; i++) {
            filetemp[i].delete();
        }
        new File(oldpath).delete();
        callBroadCast();

    }

    /**
     * Refreshes the media index after files are added or removed, then rebuilds the app's Library.
     */
    public void callBroadCast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // On API 14 and above, only the external storage root path is scanned, and
            // Library.scanAll runs in the scan-completed callback, after the scan has finished.
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {

                    Library.scanAll(MixingActivity.this);

                }
            });
        } else {

            // On older APIs a MEDIA_MOUNTED broadcast asks for a full rescan, and the library is
            // rebuilt at once without waiting for it.
            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory()));

            sendBroadcast(intent);

            Library.scanAll(MixingActivity.this);
        }
    }


}
