package jn.app.mp3allinonepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import host.Device;

public class LibraryTest extends AppTest {

    @Test
    public void startShowsTabsAndSongs() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        ViewPager pager = dashboard.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Folders", pager.getAdapter().getPageTitle(5));
        RecyclerView songs = pager.findViewById(R.id.list);
        row(songs, 0);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), texts(songs, R.id.songName));
        assertEquals(Arrays.asList(".mp3", ".mp3", ".mp3"), texts(songs, R.id.songtypeformate));
    }

    @Test
    public void songTapPlaysFromThatRow() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        RecyclerView songs = dashboard.findViewById(R.id.list);
        row(songs, 1).performClick();
        Device.startServices();
        assertTrue(PlayerController.isPlaying());
        assertEquals("Bravo", PlayerController.getNowPlaying().getSongName());
    }
}
