/*
 * Previews two songs playing together before they are mixed, and collects a name for the mix. The
 * "MixerList" extra must hold at least two songs. Entries 0 and 1 each get a MediaPlayer that
 * starts as soon as its async prepare completes, and each player has its own slider that sets
 * volume on a logarithmic curve. The mix button opens a save dialog. After the name is validated
 * there, both players are released and the same list and name are handed to MixingActivity. The
 * back, home and cancel paths also release the players, each then null so onDestroy skips it.
 */
package jn.app.mp3allinonepro;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jn.app.mp3allinonepro.GifFile.GifImageView;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.Constant;

public class MixerPreviewActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener{

    /**
     * Only entries 0 and 1 are read. The same list is passed on unchanged to MixingActivity.
     */
    private ArrayList<Song> mixersongList;
    /**
     * Each player is set to null after it is released in the save and back paths, so later null
     * checks skip it.
     */
    private MediaPlayer player1;
    private MediaPlayer player2;

    private SeekBar VolumeBar1, VolumeBar2;
    /**
     * Base of the logarithm in the volume curve, and the top of the percent scale shown beside
     * each slider.
     */
    private int MAX_VOLUME = 100;

    private TextView FirstSongName, SecondSongName, FirstVolumeTextView, SecondVolumeTextView,MixAudioTextView,CancelTextView;

    private LinearLayout MixAudioLinearLayout,CancelLinearLayout;

    private CircleImageView FirstAlbumArt, SecondAlbumArt;

    private GifImageView gifImageView;

    private Dialog SaveDialog;

    private TextView SaveDialogTitle, NameError;
    private EditText FileNameEditText;
    private Spinner SaveTypeSpinner;
    private Button SaveButton,CancelButton;
    /**
     * Set only after the name passes both checks in the save dialog.
     */
    private String MixFilename;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixer_preview);

        // The same "MixerList" key is used again when the list is forwarded to MixingActivity.
        mixersongList = getIntent().getParcelableArrayListExtra("MixerList");

        System.out.println(" Mix Audio List :" + mixersongList.size());

        gifImageView = (GifImageView) findViewById(R.id.GifImageView);
        gifImageView.setGifImageResource(R.drawable.demo);


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle("Mp3 Mixer");
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }


        VolumeBar1 = (SeekBar) findViewById(R.id.FirstSongVolume);
        VolumeBar2 = (SeekBar) findViewById(R.id.SecondSongVolume);

        FirstAlbumArt = (CircleImageView) findViewById(R.id.FirstSongAlubumArt);
        SecondAlbumArt = (CircleImageView) findViewById(R.id.SecondSongAlubumArt);

        MixAudioLinearLayout = (LinearLayout) findViewById(R.id.MergeAudioLayout);
        CancelLinearLayout = (LinearLayout) findViewById(R.id.CancelAudiolayout);


        FirstSongName = (TextView) findViewById(R.id.FirstSongNameTextView);
        SecondSongName = (TextView) findViewById(R.id.SecondSongNameTextView);
        MixAudioTextView = (TextView) findViewById(R.id.MixAudioTextView);
        CancelTextView = (TextView) findViewById(R.id.cancelTextView);

        // A list with fewer than two entries throws here, so callers must supply two songs.
        FirstSongName.setText(mixersongList.get(0).getSongName());
        SecondSongName.setText(mixersongList.get(1).getSongName());

        // getUri picks the art URI for each song. If the art cannot be loaded, Glide shows the
        // default image instead.
        Glide.with(this)
                .load(getUri(mixersongList.get(0).getSongId(),
                        mixersongList.get(0).getAlbumId()))
                .error(R.drawable.ic_default_image)
                .crossFade()
                .into(FirstAlbumArt);


        Glide.with(this)
                .load(getUri(mixersongList.get(1).getSongId(),
                        mixersongList.get(1).getAlbumId()))
                .error(R.drawable.ic_default_image)
                .crossFade()
                .into(SecondAlbumArt);

        FirstVolumeTextView = (TextView)findViewById(R.id.FirstVolumeTextView);
        SecondVolumeTextView = (TextView )findViewById(R.id.SecondVolumeTextView);


        // Both prepares start without waiting. Each player starts itself in onPrepared, so the
        // preview plays both tracks at once.
        InitSoundManager1(mixersongList.get(0).getLocation());
        InitSoundManager2(mixersongList.get(1).getLocation());

        Constant.setFont(this.FirstVolumeTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(this.SecondVolumeTextView, "HelveticaNeue Light.ttf");
        Constant.setFont(this.FirstSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(this.SecondSongName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(this.MixAudioTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(this.CancelTextView, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        // The dialog is built once here and only shown or dismissed afterwards.
        prepareSaveDialog();


        VolumeBar1.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        FirstVolumeTextView.setText("Volume :" + progress +" %");

                        // Logarithmic mapping of the slider position to player volume
                        float volume = (float) (1 - (Math.log(MAX_VOLUME - progress)
                                / Math.log(MAX_VOLUME)));

                        // Worked numbers: progress 0 gives 1 - ln100/ln100 = 0 (silent), progress
                        // 50 gives about 0.15, and progress 90 gives 1 - ln10/ln100 = 0.5. Most of
                        // the audible rise is in the upper part of the bar.
                        player1.setVolume(volume, volume);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });

        VolumeBar2.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        SecondVolumeTextView.setText("Volume :" + progress +" %");

                        // Same curve as the first slider, applied to player2.
                        float volume = (float) (1 - (Math.log(MAX_VOLUME - progress)
                                / Math.log(MAX_VOLUME)));

                        player2.setVolume(volume, volume);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });

            // Only opens the dialog. The players keep playing until a valid name is saved.
            MixAudioLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SaveDialog.show();
                }
            });

            // Goes through onBackPressed, so the players are released the same way as with the
            // back key.
            CancelLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                 onBackPressed();
                }
            });

    }

    /**
     * Builds the name-and-type dialog. The save button checks that the name is present and uses
     * only allowed characters, then releases the players and starts MixingActivity.
     */
    private void prepareSaveDialog() {

        SaveDialog = new Dialog(this,R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.file_savedialog);

        FileNameEditText = (EditText) SaveDialog.findViewById(R.id.filename);
        SaveDialogTitle = (TextView) SaveDialog.findViewById(R.id.appsaveDialogtitle);
        SaveTypeSpinner = (Spinner) SaveDialog.findViewById(R.id.ringtone_type);
        NameError = (TextView) SaveDialog.findViewById(R.id.mp3CutnameError);
        SaveButton = (Button) SaveDialog.findViewById(R.id.save);
        CancelButton = (Button) SaveDialog.findViewById(R.id.cancel);

        Constant.setFont(this.FileNameEditText, "HelveticaNeue Light.ttf");
        Constant.setFont(this.NameError, "HelveticaNeue Light.ttf");
        Constant.setFont(this.SaveDialogTitle, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(this.SaveButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(this.CancelButton, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

        // The shared helper in Constant links the name field to its error label.
        Constant.textchangeListnerOnEdittext(FileNameEditText,NameError);

        // Spinner entries, in order: music, alarm, notification, ringtone.
        ArrayList<String> mTypeArray = new ArrayList<String>();

        mTypeArray.add(getResources().getString(R.string.type_music));
        mTypeArray.add(getResources().getString(R.string.type_alarm));
        mTypeArray.add(getResources().getString(R.string.type_notification));
        mTypeArray.add(getResources().getString(R.string.type_ringtone));

        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, mTypeArray){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v =  super.getView(position, convertView, parent);
                // Set the font of the collapsed spinner item
                Constant.setFont(v, "HelveticaNeue Light.ttf");
                // Return the view
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v =  super.getDropDownView(position, convertView, parent);

                // Set the font of the drop-down item
                Constant.setFont(v, "HelveticaNeue Light.ttf");

                // Return the modified view
                return v;
            }
        };

        // Drop down layout style
        adapter.setDropDownViewResource(R.layout.spinner_layout);

        // attaching data adapter to spinner
        SaveTypeSpinner.setAdapter(adapter);

        SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is trimmed first, so a name of only spaces counts as empty.
                String Filename = FileNameEditText.getText().toString().trim();

                if (Filename.length() != 0) {

                    // Letters, digits, underscore, space and hyphen are allowed. "my mix-2"
                    // passes, while "mix.mp3" fails because of the dot.
                    if(Filename.matches("^[a-zA-Z0-9_ -]*$")){

                        MixFilename = Filename;

                        // Both preview players are stopped and released before MixingActivity
                        // starts. Nulling them makes the onDestroy that follows finish() skip
                        // them.
                        if(player1 != null){

                            player1.stop();
                            player1.release();
                            player1 = null;

                        }

                        if(player2 != null){

                            player2.stop();
                            player2.release();
                            player2 = null;

                        }

                        SaveDialog.dismiss();

                        // Passes the same two-song list and the validated name. finish() then
                        // removes the preview from the back stack.
                        Intent intent = new Intent(MixerPreviewActivity.this, MixingActivity.class);
                        intent.putParcelableArrayListExtra("MixerList", mixersongList);

                        intent.putExtra("FileName", Filename);
                        startActivity(intent);
                        finish();

                    }else {

                        NameError.setText(" * Special character not allowed.");
                        FileNameEditText.requestFocus();

                    }

                } else {

                    // An empty name keeps the dialog open and puts focus back on the field.
                    NameError.setText( "* Name Required");
                    FileNameEditText.requestFocus();

                }
            }
        });

        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SaveDialog.dismiss();
            }
        });

    }

    /**
     * Releases any player still held, then finishes. Players already nulled by the save path are
     * skipped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(player1 != null){

            player1.stop();
            player1.release();
            player1 = null;

        }

        if(player2 != null){

            player2.stop();
            player2.release();
            player2 = null;

        }
        finish();
    }


    // Releases the players when the screen goes by any other way than back or save, e.g. rotation.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only players not already set to null by the back or save paths reach release here.
        if (player1 != null) {
            player1.release();
        }
        if (player2 != null) {
            player2.release();
        }
    }

    /**
     * Chooses the source of the album art. A negative album id uses the song's own albumart path
     * under audio/media. Any other id is appended to the albumart URI. For example, album 7 gives
     * ".../audio/albumart/7", while song 12 with album -1 gives ".../audio/media/12/albumart".
     * albumid must not be null, because it is unboxed for the comparison.
     */
    public Uri getUri(Long songid, Long albumid){

        Uri path;

        if (albumid < 0) {

             path = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");

            return path;

        } else {

             path = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumid);

            return path;

        }

    }



    /**
     * The toolbar's home arrow goes through onBackPressed so the players are released. All other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the first song's player. The partial wake lock keeps the CPU on during playback, and
     * STREAM_MUSIC routes the sound through the media volume.
     */
    private void InitSoundManager1(String location)
    {

        player1 = getMediaplayer();
        player1.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player1.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player1.setOnPreparedListener(this);

        // Prepared only once its source is set; a file that can't be opened leaves this player silent.
        try
        {
            player1.setDataSource(location);
            // Returns at once. Playback begins later in onPrepared.
            player1.prepareAsync();
        }
        catch (Exception e)
        {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    /**
     * Same setup as InitSoundManager1, but for the second song on player2.
     */
    private void InitSoundManager2(String location)
    {

        player2 = getMediaplayer();
        player2.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player2.setOnPreparedListener(this);

        // Prepared only once its source is set; a file that can't be opened leaves this player silent.
        try
        {
            player2.setDataSource(location);
            player2.prepareAsync();
        }
        catch (Exception e)
        {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    // Creates a MediaPlayer and, on KitKat and later, attaches a subtitle controller through reflection
    private MediaPlayer getMediaplayer(){

        // This plain player is returned as is if any reflection step below fails.
        MediaPlayer mediaplayer = new MediaPlayer();

        // The reflection runs only on KitKat and later. Older versions get the player without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                Class<?> cMediaTimeProvider = Class.forName( "android.media.MediaTimeProvider" );
                Class<?> cSubtitleController = Class.forName( "android.media.SubtitleController" );
                Class<?> iSubtitleControllerAnchor = Class.forName( "android.media.SubtitleController$Anchor" );
                Class<?> iSubtitleControllerListener = Class.forName( "android.media.SubtitleController$Listener" );

                // Looks up the constructor that takes a Context, a MediaTimeProvider and a
                // Listener.
                Constructor<?> constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                // The time provider and the listener are both passed as null.
                Object subtitleInstance = constructor.newInstance(this,null,null);

                // The private mHandler field is replaced with a Handler bound to the calling
                // thread's looper, which is the UI thread when called from onCreate.
                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // If access is refused, the method returns early, but the finally block still
                    // resets accessibility.
                    f.set(subtitleInstance, new Handler());
                }
                catch (IllegalAccessException e) {return mediaplayer;}
                finally {
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mediaplayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor );

                // Attaches the controller with a null anchor. Any exception from the lookups or
                // this call is swallowed, and the player is returned without it.
                setsubtitleanchor.invoke( mediaplayer, subtitleInstance, null);
            }
            catch (Exception e) { }
        }

        return  mediaplayer;
    }


    /**
     * Both players share this listener. Each one starts when its own prepare finishes, so the two
     * tracks can begin a moment apart.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
