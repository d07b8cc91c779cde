/*
 * Lets the user choose two songs to mix, either by tapping rows of a scrollable song list or
 * through a search screen that returns its pick, and then passes the pair to a preview screen.
 * Both ways of picking fill two on-screen slots in order and keep MixerSongArrayList in step with
 * the slot labels, with index 0 for the first slot and index 1 for the second. Cancel icons empty
 * one slot, the add button empties both, and the merge button goes on only once two songs are
 * held. The song list is redrawn through Library's refresh listener, which is registered only
 * while the activity is resumed.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.SelectSongAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.Utils.Themes;
import jn.app.mp3allinonepro.View.BackgroundDecoration;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;

public class AudioMixer extends AppCompatActivity implements View.OnClickListener,Library.LibraryRefreshListener,SongClickInteface {
    private Button AddMp3Layout;
    private Button MergeLayout;
    private TextView song1;
    private TextView song2;
    private ImageView song1_cancel;
    private ImageView song2_cancel;
    private LinearLayout MixerFirstAdLayout;
    private LinearLayout MixerSecondAdLayout;
    private LinearLayout FirstSongLinearLayout;
    private LinearLayout SecondSongLinearLayout;
    /**
     * Holds the chosen songs, never more than two, because both ways of adding a song refuse once
     * the size reaches 2. Its order follows the slots: the first slot's song sits at index 0, the
     * second's after it.
     */
    private ArrayList<Song> MixerSongArrayList;
    /**
     * Request code for the search screen; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int SONG_SELECTION = 111;
    /**
     * Scratch holder for the song being removed in onClick; it is not read anywhere else.
     */
    private Song song;
    private SelectSongAdapter selectSongAdapter;
    private FastScrollRecyclerView list;
    private List<Song> songlist;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_mixer);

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
        // init must run before setFont and setOnclicks, because those two use the views it looks
        // up.
        init();

        setFont();

        setOnclicks();
    }

    private void init() {
        // The library is scanned before Library.getSongs is read below, so the adapter starts from
        // the scanned list.
        Library.scanAll(this);
        AddMp3Layout = (Button) findViewById(R.id.AddAudiolayout);
        MergeLayout = (Button) findViewById(R.id.MergeAudioLayout);
        song1 = (TextView) findViewById(R.id.song1);
        song2 = (TextView) findViewById(R.id.song2);
        song1_cancel = (ImageView) findViewById(R.id.song1_cancel);
        song2_cancel = (ImageView) findViewById(R.id.song2_cancel);
        MixerFirstAdLayout = (LinearLayout) findViewById(R.id.MixerFirstAdLayout);
        MixerSecondAdLayout = (LinearLayout) findViewById(R.id.MixerSecondAdLayout);
        FirstSongLinearLayout = (LinearLayout) findViewById(R.id.FirstSongLinearLayout);
        SecondSongLinearLayout = (LinearLayout) findViewById(R.id.SecondSongLinearLayout);

        MixerSongArrayList = new ArrayList<>();
        songlist = Library.getSongs();
        selectSongAdapter = new SelectSongAdapter(AudioMixer.this, songlist);
        // Row taps come back to onSongListitemClicked on this activity.
        selectSongAdapter.setOnItemClickEvent(this);

        list = (FastScrollRecyclerView) findViewById(R.id.list);
        list.addItemDecoration(new BackgroundDecoration(Themes.getBackgroundElevated()));
        list.addItemDecoration(new DividerDecoration(AudioMixer.this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        // The popup and thumb colours set here style the fast-scroll widget.
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        list.setAdapter(selectSongAdapter);
    }

    private void setFont() {
        Constant.setFont(AddMp3Layout, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(MergeLayout, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(song1, "HelveticaNeue Light.ttf");
        Constant.setFont(song2, "HelveticaNeue Light.ttf");
    }

    private void setOnclicks() {
        AddMp3Layout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);
        song1_cancel.setOnClickListener(this);
        song2_cancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen drops any picked songs. The Dashboard is started with CLEAR_TOP in
        // place of the default back handling, so this activity is cleared off the stack above it.
        MixerSongArrayList.clear();
        startActivity(new Intent(AudioMixer.this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tagedit, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;

        switch (item.getItemId()) {
            case R.id.search:
                // The extra "Tageditor" is sent as the search screen's mode. Its pick comes back
                // as the "Song" parcelable in onActivityResult.
                Intent intent = new Intent(AudioMixer.this, ChooseSongForMergeActivity.class).
                        putExtra("Extra", "Tageditor");
                startActivityForResult(intent, SONG_SELECTION);
                break;
            case android.R.id.home:
                startActivity(new Intent(AudioMixer.this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.song1_cancel:
                // The check on the label text makes this a no-op for a slot that is already empty.
                // When both slots are filled, removing index 0 shifts the second song down to
                // index 0.
                if (MixerSongArrayList.size() != 0 && song1.getText().length() != 0) {
                    song = MixerSongArrayList.get(0);
                    MixerSongArrayList.remove(song);
                    song1.setText(null);
                    PerformBlinkAnimation(FirstSongLinearLayout);
                }
                break;

            case R.id.song2_cancel:
                if (MixerSongArrayList.size() != 0 && song2.getText().length() != 0) {
                    // With only one song held, it sits at index 0 even though it belongs to the
                    // second slot, for example after the first slot was cancelled. With two songs
                    // held, the second slot's song is at index 1.
                    if (MixerSongArrayList.size() < 2) {
                        song = MixerSongArrayList.get(0);
                    } else {
                        song = MixerSongArrayList.get(1);
                    }
                    MixerSongArrayList.remove(song);
                    PerformBlinkAnimation(SecondSongLinearLayout);
                    song2.setText(null);
                }
                break;

            case R.id.AddAudiolayout:
                // Works as a reset: both labels and the list are emptied, so the next pick goes
                // into the first slot.
                song1.setText(null);
                song2.setText(null);
                if (MixerSongArrayList != null)
                    MixerSongArrayList.clear();
                break;

            case R.id.MergeAudioLayout:
                // Adding is capped at two songs, so this branch runs only with exactly two. The
                // list is sent whole as the "MixerList" extra.
                if (MixerSongArrayList.size() >= 2) {
                    Intent intent = new Intent(AudioMixer.this, MixerPreviewActivity.class);
                    intent.putParcelableArrayListExtra("MixerList", MixerSongArrayList);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Minimum 2 songs required...", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * Fades the given slot from 30% to full opacity. Four repeats make five runs of 400 ms, so a
     * blink lasts about 2 seconds.
     */
    private void PerformBlinkAnimation(LinearLayout linearLayout) {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(400); //You can manage the blinking time with this parameter
        anim.setRepeatCount(4);
        linearLayout.startAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == SONG_SELECTION) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {

                        Song song = data.getParcelableExtra("Song");
                        // A third song is refused while both slots are full. Any exception thrown
                        // while handling the result is caught and dropped below, so a bad result
                        // leaves the slots as they were.
                        if (MixerSongArrayList.size() >= 2) {
                            Toast.makeText(this, "minimum 2 song require", Toast.LENGTH_LONG).show();
                        } else {
                            // An empty first label sends the pick to the first slot at index 0,
                            // which also covers the case where only the second slot is filled.
                            // Otherwise add(1, …) is safe, because a non-empty first label means a
                            // song is already held at index 0.
                            if (song1.getText().toString().isEmpty()) {
                                MixerSongArrayList.add(0, song);
                                song1.setText(song.getSongName());
                                PerformBlinkAnimation(FirstSongLinearLayout);
                            } else {
                                MixerSongArrayList.add(1, song);
                                song2.setText(song.getSongName());
                                PerformBlinkAnimation(SecondSongLinearLayout);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onLibraryRefreshed() {
        // Called by Library while this activity is registered as a listener, so the list is
        // redrawn from the adapter's data.
        selectSongAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so refresh callbacks only arrive while the screen is
        // in the foreground.
        Library.addRefreshListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();


        Library.removeRefreshListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSongListitemClicked(Song song, int position) {

        // Uses the same slot rules as onActivityResult. For example, with the first slot empty and
        // song B in the second, tapping A gives list [A, B], which matches the labels.
        if (MixerSongArrayList.size() >= 2) {
            Toast.makeText(this, "Maximum 2 song require", Toast.LENGTH_LONG).show();
        } else {
            if (song1.getText().toString().isEmpty()) {
                MixerSongArrayList.add(0, song);
                song1.setText(song.getSongName());
                PerformBlinkAnimation(FirstSongLinearLayout);
            } else {
                MixerSongArrayList.add(1, song);
                song2.setText(song.getSongName());
                PerformBlinkAnimation(SecondSongLinearLayout);
            }
        }
    }
}
