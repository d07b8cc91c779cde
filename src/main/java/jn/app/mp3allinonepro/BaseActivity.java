/*
 * Base of the app's secondary screens. It turns on the action bar's up arrow and finishes the
 * activity when that arrow is pressed. showSongs builds a song screen from the activity_folder
 * layout: a linear list with dividers, backed by a HeterogeneousAdapter with one section.
 */
package jn.app.mp3allinonepro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Sections.SongSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;

/**
 * A screen with the theme's action bar, whose home button goes back.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themes without an action bar give null here, so the up arrow is set only when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the songs in the list of activity_folder under the title.
     */
    protected RecyclerView showSongs(String title, HeterogeneousAdapter.ListSection<Song> section) {
        setContentView(R.layout.activity_folder);
        setTitle(title);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this));
        // The section holds the caller's list by reference, so later changes to that list show
        // once the adapter is notified.
        list.setAdapter(new HeterogeneousAdapter().addSection(section));
        return list;
    }

    /**
     * Wraps the songs in a plain SongSection.
     */
    protected RecyclerView showSongs(String title, List<Song> songs) {
        return showSongs(title, new SongSection(songs));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
