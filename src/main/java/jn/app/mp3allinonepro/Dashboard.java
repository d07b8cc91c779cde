/*
 * Launcher screen that scans the MediaStore library once on create. It then sets up a ViewPager of
 * library tabs linked to a TabLayout and wires four tool buttons to their screens. Tab count and
 * titles come from the library_tabs string array, while the fragment at each position is fixed in
 * getItem, so the array's order must match that switch. The scan runs before any tab fragment
 * resumes, so each tab's first refresh finds the lists already filled.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import jn.app.mp3allinonepro.Fragment.AlbumFragment;
import jn.app.mp3allinonepro.Fragment.ArtistFragment;
import jn.app.mp3allinonepro.Fragment.FolderFragment;
import jn.app.mp3allinonepro.Fragment.GeneresFragment;
import jn.app.mp3allinonepro.Fragment.PlaylistFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.Model.Library;

/**
 * The launcher screen: the music library in tabs and the buttons that open the tools.
 */
public class Dashboard extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Runs the full scan on this thread and notifies any registered refresh listeners when it
        // is done.
        Library.scanAll(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final String[] titles = getResources().getStringArray(R.array.library_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 4 give songs, albums, artists, genres and playlists. Every later
                // position, so any extra entry in library_tabs, gives a folders tab.
                switch (position) {
                    case 0:
                        return new SongFragment();
                    case 1:
                        return new AlbumFragment();
                    case 2:
                        return new ArtistFragment();
                    case 3:
                        return new GeneresFragment();
                    case 4:
                        return new PlaylistFragment();
                    default:
                        return new FolderFragment();
                }
            }

            @Override
            public int getCount() {
                // The page count follows the string array, e.g. six titles give six pages.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // The four tool buttons share this activity as their click listener; onClick tells them
        // apart by view id.
        for (int id : new int[]{R.id.MergerButton, R.id.MixerButton, R.id.TagEditorButton, R.id.SavedFilesButton}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Opens the tool of the button.
     */
    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.MergerButton:
                startActivity(new Intent(this, MergeMp3.class));
                break;
            case R.id.MixerButton:
                startActivity(new Intent(this, AudioMixer.class));
                break;
            case R.id.TagEditorButton:
                startActivity(new Intent(this, TagEditorScreen.class));
                break;
            case R.id.SavedFilesButton:
                startActivity(new Intent(this, GeneratedFileActivity.class));
                break;
        }
    }
}
