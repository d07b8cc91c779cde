/*
 * Checks library rules against the three-song device that AppTest sets up. One test adds songs and
 * years, stores each sort key in Prefs, rescans the matching list and compares its order. The
 * others trace where queueNext and queueLast insert songs, check that a rescan refills the same
 * list and notifies listeners, and drive the fast-scroll thumb on the Dashboard's song tab.
 */
package jn.app.mp3allinonepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Device;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Fragment.SongFragment;
import jn.app.mp3allinonepro.Model.Album;
import jn.app.mp3allinonepro.Model.Artist;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Sections.SongSection;
import jn.app.mp3allinonepro.Utils.Prefs;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;
import jn.app.mp3allinonepro.interfaces.OnFastScrollStateChangeListener;

public class LibraryRulesTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the year into every MediaStore audio row whose title matches, so the year sorts have
     * values to compare.
     */
    static void setYear(String title, int year) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.YEAR, year);
        app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{title});
    }

    /**
     * Stores a sort key under the given preference name; the scanSorted call that follows is
     * expected to read it.
     */
    static void sortBy(String key, String value) {
        Prefs.getPrefs(app()).edit().putString(key, value).commit();
    }

    @Test
    public void everySortKeyOrdersItsList() {
        // Delta and Echo join Bravo on Zed's album Second, so that album has three songs and Zed
        // has three songs against Amy's two; their durations of 150000 and 50000 ms fall between
        // and below the others.
        Device.addSong("Music", "Delta", "Zed", "Second", 150000, Device.pcm(10, 4));
        Device.addSong("Music", "Echo", "Zed", "Second", 50000, Device.pcm(10, 5));
        setYear("Alpha", 2001);
        setYear("Bravo", 1999);
        setYear("Charlie", 2010);
        setYear("Delta", 1999);
        setYear("Echo", 1999);
        Library.scanAll(app());
        // Duration falls from Charlie at 300000 through Bravo at 200000, Delta at 150000 and Alpha
        // at 100000 to Echo at 50000; year falls from 2010 to 2001 and then the three 1999 songs;
        // album name puts First's Alpha, then Second's three songs, then Third's Charlie.
        String[][] songCases = {
                {"sort_a_z", "Alpha Bravo Charlie Delta Echo"},
                {"sort_z_a", "Echo Delta Charlie Bravo Alpha"},
                {"sort_duration", "Charlie Bravo Delta Alpha Echo"},
                {"sort_album", "Alpha Bravo Delta Echo Charlie"},
                {"sort_year", "Charlie Alpha Bravo Delta Echo"},
                {"sort_artist", "Charlie Alpha Bravo Delta Echo"},
        };
        for (String[] c : songCases) {
            sortBy("songsorting", c[0]);
            Library.scanSortedSongs(app());
            List<String> names = new ArrayList<>();
            for (Song s : Library.getSongs()) names.add(s.getSongName());
            assertEquals(c[0], c[1], String.join(" ", names));
        }
        // album_year puts Third (2010) before First (2001) and Second (1999); album_no_song puts
        // Second, with three songs, before the two one-song albums; album_artist puts Amy's two
        // albums before Zed's.
        String[][] albumCases = {
                {"album_sort_a_z", "First Second Third"},
                {"album_sort_z_a", "Third Second First"},
                {"album_year", "Third First Second"},
                {"album_no_song", "Second Third First"},
                {"album_artist", "Third First Second"},
        };
        for (String[] c : albumCases) {
            sortBy("albumsorting", c[0]);
            Library.scanSortedAlbums(app());
            List<String> names = new ArrayList<>();
            for (Album a : Library.getAlbums()) names.add(a.getAlbumName());
            assertEquals(c[0], c[1], String.join(" ", names));
        }
        // Zed has three songs on one album and Amy has two songs on two albums, so counting songs
        // puts Zed first and counting albums puts Amy first.
        String[][] artistCases = {
                {"artist_sort_z_a", "Zed Amy"},
                {"artist_sort_a_z", "Amy Zed"},
                {"artist_sort_no_song", "Zed Amy"},
                {"artist_sort_no_album", "Amy Zed"},
        };
        for (String[] c : artistCases) {
            sortBy("artistsorting", c[0]);
            Library.scanSortedArtists(app());
            List<String> names = new ArrayList<>();
            for (Artist a : Library.getArtists()) names.add(a.getArtistName() + "");
            assertEquals(c[0], c[1], String.join(" ", names));
        }
    }

    @Test
    public void queueNextGoesAfterTheCurrentSong() {
        Library.scanAll(app());
        List<Song> songs = Library.getSongs();
        // The queue starts empty: the first queueNext gives Charlie, and the second places Bravo
        // after it.
        PlayerController.queueNext(songs.get(2));
        PlayerController.queueNext(songs.get(1));
        assertEquals(Arrays.asList(songs.get(2), songs.get(1)), PlayerController.getQueue());
        // The queue becomes Alpha, Bravo, Charlie with Bravo current at index 1. queueNext inserts
        // Alpha at index 2 and queueLast appends Charlie, which gives Alpha, Bravo, Alpha,
        // Charlie, Charlie while Bravo stays the song now playing.
        PlayerController.setQueue(songs, 1);
        PlayerController.queueNext(songs.get(0));
        PlayerController.queueLast(Collections.singletonList(songs.get(2)));
        assertEquals(Arrays.asList(songs.get(0), songs.get(1), songs.get(0), songs.get(2), songs.get(2)),
                PlayerController.getQueue());
        assertSame(songs.get(1), PlayerController.getNowPlaying());
    }

    @Test
    public void rescansRefillTheSameListsAndTellListeners() {
        // This scan runs before the listener is registered, so it adds nothing to the count.
        Library.scanAll(app());
        List<Song> songs = Library.getSongs();
        // The adapter wraps the very list Library returned, so it sees a rescan only if that same
        // object is refilled.
        HeterogeneousAdapter adapter = new HeterogeneousAdapter().addSection(new SongSection(songs));
        final int[] told = {0};
        Library.LibraryRefreshListener listener = new Library.LibraryRefreshListener() {
            @Override
            public void onLibraryRefreshed() {
                told[0]++;
            }
        };
        Library.addRefreshListener(listener);
        Device.addSong("Music", "Delta", "Dan", "Fourth", 1000, Device.pcm(10, 4));
        Library.scanAll(app());
        // It is the same list object, now four songs long, and the fourth row's section name is
        // the first letter of Delta.
        assertSame(songs, Library.getSongs());
        assertEquals(4, adapter.getItemCount());
        assertEquals("D", adapter.getSectionName(3));
        assertEquals(1, told[0]);
        Library.removeRefreshListener(listener);
        // Once the listener is removed, a further scan leaves the count at one.
        Library.scanOnlySongs(app());
        assertEquals(1, told[0]);
    }

    /**
     * Native graphics mode really renders the view, so getPixel returns the colors that were
     * drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fastScrollThumbDragsAndShowsPopup() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        FastScrollRecyclerView list = (FastScrollRecyclerView) LibraryTest.tab(dashboard, 0, SongFragment.class);
        final List<String> states = new ArrayList<>();
        list.setOnFastScrollStateChangeListener(new OnFastScrollStateChangeListener() {
            @Override
            public void onFastScrollStart() {
                states.add("start");
            }

            @Override
            public void onFastScrollStop() {
                states.add("stop");
            }
        });
        long now = SystemClock.uptimeMillis();
        // A press at x 1078, y 10, at the top right corner, starts a fast scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1078, 10, 0));
        assertEquals(Arrays.asList("start"), states);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        float density = dashboard.getResources().getDisplayMetrics().density;
        // This point is 118 dp in from the right edge and 40 dp down, and it should show the popup
        // color while dragging; at density 1 it is x 962.
        int popupX = (int) (1080 - 8 * density - 80 * density - 30 * density);
        assertEquals(dashboard.getResources().getColor(R.color.colorPrimary), bitmap.getPixel(popupX, (int) (40 * density)));
        assertEquals(dashboard.getResources().getColor(R.color.colorPrimaryDark), bitmap.getPixel(1079, 1));
        // Lifting the finger ends the fast scroll, and the next draw no longer has the popup color
        // at that point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1078, 10, 0));
        assertEquals(Arrays.asList("start", "stop"), states);
        list.draw(new Canvas(bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        assertFalse(bitmap.getPixel(popupX, (int) (40 * density)) == dashboard.getResources().getColor(R.color.colorPrimary));
    }
}
