/*
 * Lists the songs from the library that sit directly in one folder, chosen by the folder name
 * passed in the "clickedfolder" extra. It filters Library.getSongs() by the last directory of each
 * song's location, then shows the matches as one SongSection in a vertical RecyclerView, with
 * LibraryEmptyState shown when nothing matches.
 */
package jn.app.mp3allinonepro;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Sections.SongSection;
import jn.app.mp3allinonepro.Utils.DividerDecoration;
import jn.app.mp3allinonepro.View.LibraryEmptyState;

public class FolderActivity extends BaseActivity {
    String foldername;
    private HeterogeneousAdapter adapter;
    private RecyclerView list;

    List<Song> finallist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        if(getIntent().getExtras() != null)
        {
            // Without extras foldername stays null, so no song matches below and the list shows
            // only the empty state.
            foldername = getIntent().getStringExtra("clickedfolder");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(foldername);
            }
        }

        adapter = new HeterogeneousAdapter();

        List<Song> songlist = Library.getSongs();

        finallist = new ArrayList<Song>();

        // Keep only the songs whose parent directory name matches the clicked folder
        for (int j=0; j<songlist.size(); j++)
        {

            String fullpath = songlist.get(j).getLocation();
            // Worked trace: "/sdcard/Music/Rock/a.mp3" gives halfpath "/sdcard/Music/Rock" and
            // folder "Rock".
            String halfpath = fullpath.substring(0, fullpath.lastIndexOf("/"));
            String folder = halfpath.substring(halfpath.lastIndexOf("/") + 1);


            // Only the last directory name is compared, so songs from different parent paths whose
            // folders share the name are all included.
            if (folder.equals(foldername)){

                finallist.add(songlist.get(j));

            }
        }




        adapter.addSection(new SongSection(finallist));
        adapter.setEmptyState(new LibraryEmptyState(this));

        list = (RecyclerView) findViewById(R.id.list);
        list.addItemDecoration(new DividerDecoration(this, R.id.empty_layout));
        list.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);

    }


}
