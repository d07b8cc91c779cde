/*
 * Lists songs from Library for tag editing, filters them through a search box, and opens
 * TagEditorDetailActivity for the tapped song. onCreate builds a SelectSongAdapter over
 * Library.getSongs(). search() installs a new adapter over either the full library or the
 * songResults matches. The static lastQuery keeps the search text across instances so
 * onCreateOptionsMenu can replay it; leaving by home, back or a song tap clears it. While resumed,
 * the screen listens for library refreshes and redraws the list.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.SelectSongAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;

public class TagEditorScreen extends AppCompatActivity implements SongClickInteface, Library.LibraryRefreshListener {
    private List<Song> songlist;
    private FastScrollRecyclerView SongListView;
    private Toolbar toolbar;
    private SelectSongAdapter adapter;
    private SearchView searchView;
    private LinearLayout TagEdiFirstAdLayout;
    private LinearLayout TagEdiSecondAdLayout;
    /**
     * Static, so the text survives this activity being finished and recreated.
     */
    private static String lastQuery = null;
    /**
     * One list reused by every search; clearAll empties it first.
     */
    private final List<Song> songResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songdialoglayoutmerge);

        // The scan is started before Library.getSongs() is read below.
        Library.scanAll(this);
        toolbar = (Toolbar) findViewById(R.id.toolbarinmerger);
        if (toolbar != null) {
            toolbar.setTitle("Tag Editor");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }


        songlist = Library.getSongs();
        SongListView = (FastScrollRecyclerView) findViewById(R.id.DialogSongListView);
        TagEdiFirstAdLayout = (LinearLayout) findViewById(R.id.TagEdiFirstAdLayout);
        TagEdiSecondAdLayout = (LinearLayout) findViewById(R.id.TagEdiSecondAdLayout);

        // The adapter must exist before onResume, whose onLibraryRefreshed call uses it.
        SetAdapter(songlist);
    }

    /**
     * Each call creates a new adapter, registers this screen for song taps and sets the layout
     * manager and fast-scroll colours again.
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
    public void onResume() {
        super.onResume();
        Library.addRefreshListener(this);
        // Refreshing right away makes the list show library changes made while paused.
        onLibraryRefreshed();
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

    // Used While From Searching////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView = (SearchView) searchItem.getActionView();
        searchView.clearFocus();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });

        // Passing true submits the query, which runs search() and restores the filtered list from
        // the previous visit.
        if (null != lastQuery && !lastQuery.isEmpty()) {
            searchView.setQuery(lastQuery, true);
        } else {
            searchView.requestFocus();
        }

        return true;
    }


    public void search(final CharSequence searchInput) {
        // Example: " Rock " becomes "rock" for matching, while lastQuery keeps the raw " Rock ".
        final String query = searchInput.toString().trim().toLowerCase();
        lastQuery = searchInput.toString();

        // Emptied before either branch so matches from the previous query do not carry over.
        clearAll();

        if (!query.isEmpty()) {
            // The adapter is attached to songResults first; searchSongs then fills that same list.
            SetAdapter(songResults);
            searchSongs(query);
        } else {
            songlist = Library.getSongs();
            SetAdapter(songlist);
        }
        adapter.notifyDataSetChanged();

    }

    private void clearAll() {
        songResults.clear();
    }

    private void searchSongs(String query) {
        for (Song s : Library.getSongs()) {
            // Case-insensitive substring match on name, artist or album, so "rock" matches "Rocket
            // Man". A null field would throw NullPointerException.
            if (s.getSongName().toLowerCase().contains(query) ||
                    s.getArtistName().toLowerCase().contains(query) ||
                    s.getAlbumName().toLowerCase().contains(query)) {
                songResults.add(s);
                SetAdapter(songResults);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                lastQuery = null;
                finish();
                break;
            case R.id.search:
                // Only below Lollipop does the menu item fall back to onSearchRequested; newer
                // versions use the SearchView action view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    onSearchRequested();
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Cleared so the next visit starts with an empty search.
        lastQuery = null;
        super.onBackPressed();
    }

    @Override
    public void onLibraryRefreshed() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSongListitemClicked(Song song, int position) {
        Intent intentForResult = new Intent(this, TagEditorDetailActivity.class);
        // The Song goes into the intent under the key "Song". For this putExtra overload to
        // compile, Song must be Serializable or Parcelable.
        intentForResult.putExtra("Song", song);
        startActivity(intentForResult);
        lastQuery = null;
    }
}
