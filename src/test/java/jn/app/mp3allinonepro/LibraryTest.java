/*
 * Tests the library screens end to end on the three-song device. Each test starts Dashboard and
 * switches to a tab through tab. It lays rows out with row and reads their TextViews with texts.
 * It then drives row taps, popup menus and dialogs, and checks both the screens and
 * PlayerController's queue. Screens that a tap opens are built through next, and playback checks
 * come only after Device.startServices.
 */
package jn.app.mp3allinonepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;
import jn.app.mp3allinonepro.Adapter.AdapterForChooseSongofMerger;
import jn.app.mp3allinonepro.Fragment.AlbumFragment;
import jn.app.mp3allinonepro.Fragment.ArtistFragment;
import jn.app.mp3allinonepro.Fragment.FolderFragment;
import jn.app.mp3allinonepro.Fragment.GeneresFragment;
import jn.app.mp3allinonepro.Fragment.PlaylistFragment;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.Prefs;

public class LibraryTest extends AppTest {

    /**
     * Shows the tab of this fragment class and returns its list, laid out.
     */
    static RecyclerView tab(Dashboard dashboard, int position, Class<? extends Fragment> cls) {
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(position);
        // Lets the pager attach the new page's fragment before the fragment list is searched.
        idle();
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            // The class must match exactly, so a subclass fragment is not taken for this tab.
            if (f.getClass() == cls) {
                RecyclerView list = f.getView().findViewById(R.id.list);
                // Lays the list out once, so its rows exist when the caller reads their texts.
                row(list, 0);
                return list;
            }
        }
        throw new AssertionError("no tab " + cls);
    }

    static List<String> names(List<Song> songs) {
        List<String> names = new ArrayList<>();
        for (Song s : songs) names.add(s.getSongName());
        return names;
    }

    @Test
    public void startShowsTabsAndSongs() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        ViewPager pager = dashboard.findViewById(R.id.pager);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i));
        assertEquals(Arrays.asList("Songs", "Albums", "Artists", "Genres", "Playlists", "Folders"), titles);
        RecyclerView songs = tab(dashboard, 0, SongFragment.class);
        // Rows are sorted by title even though Bravo was added first.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), texts(songs, R.id.songName));
        assertEquals(Arrays.asList("Amy", "Zed", "Amy"), texts(songs, R.id.songartist));
        // Durations are given in ms and shown as mm:ss: 100000 is 01:40, 200000 is 03:20 and
        // 300000 is 05:00.
        assertEquals(Arrays.asList("01:40", "03:20", "05:00"), texts(songs, R.id.songduration));
        assertEquals(Arrays.asList(".mp3", ".mp3", ".mp3"), texts(songs, R.id.songtypeformate));
    }

    @Test
    public void songsSortAndMenu() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        RecyclerView songs = tab(dashboard, 0, SongFragment.class);
        // The sort item acts on the visible tab and is saved under songsorting.
        shadowOf(dashboard).clickMenuItem(R.id.menu_sort_by_za);
        // The list is laid out again after sorting, so texts reads the new order.
        row(songs, 0);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), texts(songs, R.id.songName));
        assertEquals("sort_z_a", Prefs.getPrefs(dashboard).getString("songsorting", null));

        // Row 2 is Alpha. Tapping it queues the shown list with Alpha current; begin only requests
        // the service, and startServices lets it run before the check.
        row(songs, 2).performClick();
        Device.startServices();
        assertEquals("Alpha", PlayerController.getNowPlaying().getSongName());
        row(songs, 0).findViewById(R.id.menuimage).performClick();
        // The queue is Charlie, Bravo, Alpha with index 2 current. Play next on Charlie inserts it
        // after Alpha, and Add to queue on Bravo appends it, which gives the five names asserted.
        clickPopup("Play next");
        row(songs, 1).findViewById(R.id.menuimage).performClick();
        clickPopup("Add to queue");
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha", "Charlie", "Bravo"), names(PlayerController.getQueue()));

        row(songs, 0).findViewById(R.id.menuimage).performClick();
        clickPopup("Go to artist");
        // Opens Charlie's artist, Amy, whose screen lists both of her songs.
        ArtistActivity artist = next(dashboard, ArtistActivity.class);
        assertEquals("Amy", artist.getTitle());
        // Lays out the artist's list first; its root view covers the whole activity window.
        assertEquals(Arrays.asList("Charlie", "Alpha"), texts(row(artist.findViewById(R.id.list), 0).getRootView(), R.id.songName));
        row(songs, 1).findViewById(R.id.menuimage).performClick();
        clickPopup("Go to album");
        AlbumActivity album = next(dashboard, AlbumActivity.class);
        assertEquals("Second", album.getTitle());

        row(songs, 1).findViewById(R.id.menuimage).performClick();
        // Deleting Bravo removes its file and shrinks the song tab. It also empties the already
        // open screen of album Second, since Bravo was that album's only song.
        clickPopup("Delete");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/Bravo.mp3").exists());
        row(songs, 0);
        assertEquals(Arrays.asList("Charlie", "Alpha"), texts(songs, R.id.songName));
        assertEquals(0, ((RecyclerView) album.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void albumsAndArtists() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        RecyclerView albums = tab(dashboard, 1, AlbumFragment.class);
        // Albums are listed by name.
        assertEquals(Arrays.asList("First", "Second", "Third"), texts(albums, R.id.ArtistName));
        // The same menu item now sorts the albums tab.
        shadowOf(dashboard).clickMenuItem(R.id.menu_sort_by_za);
        row(albums, 0);
        assertEquals(Arrays.asList("Third", "Second", "First"), texts(albums, R.id.ArtistName));
        // After the Z-A sort, row 0 is Third, which holds only Charlie.
        row(albums, 0).performClick();
        AlbumActivity album = next(dashboard, AlbumActivity.class);
        assertEquals(Arrays.asList("Charlie"), texts(row(album.findViewById(R.id.list), 0).getRootView(), R.id.songName));

        RecyclerView artists = tab(dashboard, 2, ArtistFragment.class);
        assertEquals(Arrays.asList("Amy", "Zed"), texts(artists, R.id.ArtistName));
        // Amy has two albums, First and Third, and two songs, Alpha and Charlie.
        assertEquals("2 Album   |   2 Song", texts(artists, R.id.noofsongtext).get(0));
        shadowOf(dashboard).clickMenuItem(R.id.menu_sort_by_za);
        row(artists, 0);
        assertEquals(Arrays.asList("Zed", "Amy"), texts(artists, R.id.ArtistName));
        // After the Z-A sort, row 1 is Amy, and her songs go into the empty queue in title order.
        row(artists, 1).findViewById(R.id.menuimage).performClick();
        clickPopup("Add to queue");
        assertEquals(Arrays.asList("Alpha", "Charlie"), names(PlayerController.getQueue()));
        row(artists, 1).performClick();
        ArtistActivity artist = next(dashboard, ArtistActivity.class);
        assertEquals("Amy", artist.getTitle());
        // A song deleted on the artist's screen leaves it; the rows left play their own songs.
        RecyclerView entries = artist.findViewById(R.id.list);
        // Row 0 here is Alpha, since Charlie is what remains after the delete.
        row(entries, 0).findViewById(R.id.menuimage).performClick();
        clickPopup("Delete");
        assertEquals(Arrays.asList("Charlie"), texts(row(entries, 0).getRootView(), R.id.songName));
        row(entries, 0).performClick();
        Device.startServices();
        assertEquals("Charlie", PlayerController.getNowPlaying().getSongName());
    }

    @Test
    public void genresListed() {
        // Rock is added before Jazz, but the tab lists the genres by name.
        Device.addGenre("Rock");
        Device.addGenre("Jazz");
        Dashboard dashboard = start(Dashboard.class, new Intent());
        assertEquals(Arrays.asList("Jazz", "Rock"), texts(tab(dashboard, 3, GeneresFragment.class), R.id.instanceTitle));
    }

    @Test
    public void playlistMadeFilledOpenedAndEmptied() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        RecyclerView songs = tab(dashboard, 0, SongFragment.class);
        // Row 1 is Bravo. Add to playlist opens a chooser dialog whose New playlist item opens a
        // naming dialog.
        row(songs, 1).findViewById(R.id.menuimage).performClick();
        clickPopup("Add to playlist");
        clickDialogItem("New playlist");
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        findEdit(name.getWindow().getDecorView()).setText("Road");
        ((android.support.v7.app.AlertDialog) name).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is pressed, Road exists and holds Bravo; Charlie is then added
        // by picking Road's name in the chooser.
        idle();
        row(songs, 2).findViewById(R.id.menuimage).performClick();
        clickPopup("Add to playlist");
        clickDialogItem("Road");

        RecyclerView playlists = tab(dashboard, 4, PlaylistFragment.class);
        assertEquals(Arrays.asList("Road"), texts(playlists, R.id.instanceTitle));
        row(playlists, 0).findViewById(R.id.instanceMore).performClick();
        // Play next on the playlist puts its songs, Bravo then Charlie, into the empty queue.
        clickPopup("Play next");
        assertEquals(Arrays.asList("Bravo", "Charlie"), names(PlayerController.getQueue()));
        row(playlists, 0).performClick();
        PlaylistActivity playlist = next(dashboard, PlaylistActivity.class);
        RecyclerView entries = playlist.findViewById(R.id.list);
        assertEquals(Arrays.asList("Bravo", "Charlie"), texts(row(entries, 0).getRootView(), R.id.songName));
        row(entries, 0).findViewById(R.id.menuimage).performClick();
        // Removing the entry updates both the open list and the stored playlist entries that
        // Library reads back.
        clickPopup("Remove from playlist");
        assertEquals(Arrays.asList("Charlie"), texts(row(entries, 0).getRootView(), R.id.songName));
        assertEquals(Arrays.asList("Charlie"), names(Library.getPlaylistEntries(playlist, Library.getPlaylists().get(0))));
        row(entries, 0).performClick();
        Device.startServices();
        assertEquals("Charlie", PlayerController.getNowPlaying().getSongName());

        // Deleting the playlist from its tab leaves the tab with no rows.
        row(playlists, 0).findViewById(R.id.instanceMore).performClick();
        clickPopup("Delete");
        row(playlists, 0);
        assertEquals(new ArrayList<String>(), texts(playlists, R.id.instanceTitle));
    }

    /**
     * Searches depth-first for the first EditText under v, and returns null when there is none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void foldersOpenTheirSongs() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        RecyclerView folders = tab(dashboard, 5, FolderFragment.class);
        // Folders are listed by name, and each row shows the folder's full path.
        assertEquals(Arrays.asList("Downloads", "Music"), texts(folders, R.id.foldername));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music").getPath(), texts(folders, R.id.folderpath).get(1));
        // Row 1 is Music, which holds Alpha and Bravo; Charlie is in Downloads.
        row(folders, 1).performClick();
        FolderActivity folder = next(dashboard, FolderActivity.class);
        assertEquals(Arrays.asList("Alpha", "Bravo"), texts(row(folder.findViewById(R.id.list), 0).getRootView(), R.id.songName));
    }

    @Test
    public void playbackFollowsQueueAndPausesOnCall() {
        final List<String> updates = new ArrayList<>();
        PlayerController.UpdateListener listener = new PlayerController.UpdateListener() {
            @Override
            public void onUpdate() {
                // Each update records the playing state and the now-playing song's string form,
                // for example "true Bravo".
                updates.add(PlayerController.isPlaying() + " " + PlayerController.getNowPlaying());
            }
        };
        PlayerController.registerUpdateListener(listener);
        Library.scanAll(RuntimeEnvironment.getApplication());
        // Index 1 makes Bravo, which is 200000 ms long, the first song.
        PlayerController.setQueue(Library.getSongs(), 1);
        PlayerController.begin();
        // begin only requests the service, which runs once Device.startServices is called.
        assertFalse(PlayerController.isServiceStarted());
        Device.startServices();
        assertTrue(PlayerController.isPlaying());
        // 201 s passes the end of Bravo's 200 s, so the queue has moved on to Charlie, which is
        // still playing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals("Charlie", PlayerController.getNowPlaying().getSongName());
        assertTrue(PlayerController.isPlaying());
        assertTrue(updates.contains("true Bravo") && updates.contains("true Charlie"));

        // A broadcast saying the phone is ringing pauses playback, and togglePlay resumes it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertFalse(PlayerController.isPlaying());
        PlayerController.togglePlay();
        assertTrue(PlayerController.isPlaying());
        // 301 s covers the rest of Charlie's 300 s, the last song in the queue, after which the
        // service is expected to have stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertFalse(PlayerController.isServiceStarted());
        PlayerController.unregisterUpdateListener(listener);
    }

    @Test
    public void listAdapterShowsSongRows() {
        Library.scanAll(RuntimeEnvironment.getApplication());
        Dashboard dashboard = start(Dashboard.class, new Intent());
        ListView list = new ListView(dashboard);
        list.setAdapter(new AdapterForChooseSongofMerger(dashboard, Library.getSongs()));
        // getView with no recycled view builds the third row, Charlie, from scratch.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(Arrays.asList("Charlie"), texts(row, R.id.songName));
        assertEquals(Arrays.asList("05:00"), texts(row, R.id.songduration));
    }
}
