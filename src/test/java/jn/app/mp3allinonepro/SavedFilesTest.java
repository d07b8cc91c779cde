/*
 * Checks the saved-files screen opened from the dashboard: each ViewPager tab lists the songs of
 * one MyCreation subfolder, tapping a row plays it with its tab as the queue, and each row's sheet
 * shares, sets ringtones or deletes. Before each test, six songs are seeded across the folders,
 * one of them under MergedSong/temp, which must stay unlisted, and the screen opens into saved.
 * The tab helper switches pages and finds the page fragment's list, and sheet opens a row's sheet
 * and clicks one item. rowUri turns a song name into its media store row URI for the ringtone
 * checks.
 */
package jn.app.mp3allinonepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

public class SavedFilesTest extends AppTest {
    private static final String CREATION = "mp3allinonepro/MyCreation/";
    /**
     * These files are kept so that the share and delete checks can compare actual files.
     */
    private File cut, blend;
    private GeneratedFileActivity saved;

    @Before
    public void addSavedSongs() {
        cut = Device.addSong(CREATION + "TrimmedSong", "Cut", "Me", "Mine", 10000, Device.pcm(100, 4));
        Device.addSong(CREATION + "TrimmedSong", "Snip", "Me", "Mine", 20000, Device.pcm(100, 5));
        blend = Device.addSong(CREATION + "MixedSong", "Blend", "Me", "Mine", 30000, Device.pcm(100, 6));
        Device.addSong(CREATION + "MergedSong", "Joined", "Me", "Mine", 40000, Device.pcm(100, 7));
        // This song sits in the temp subfolder, so the Merged tab lists only Joined.
        Device.addSong(CREATION + "MergedSong/temp", "Part", "Me", "Mine", 40000, Device.pcm(100, 8));
        Device.addSong(CREATION + "RecordedSong", "Voice", "Me", "Mine", 50000, Device.pcm(100, 9));
        Dashboard dashboard = start(Dashboard.class, new Intent());
        dashboard.findViewById(R.id.SavedFilesButton).performClick();
        saved = next(dashboard, GeneratedFileActivity.class);
    }

    private RecyclerView tab(int position) {
        ((ViewPager) saved.findViewById(R.id.MusicViewPager)).setCurrentItem(position, false);
        idle();
        // Pager fragments are tagged as "android:switcher:<pager id>:<position>", which is how the
        // page's fragment is reached here.
        RecyclerView list = saved.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.MusicViewPager + ":" + position)
                .getView().findViewById(R.id.list);
        row(list, 0);
        return list;
    }

    /** Opens the ⋯ sheet of that row and clicks the sheet item with this id. */
    private void sheet(RecyclerView list, int position, int item) {
        row(list, position).findViewById(R.id.instanceMore).performClick();
        idle();
        // Each step idles so the sheet dialog exists before its item is clicked and the action
        // settles afterwards.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
    }

    private static Uri rowUri(String name) {
        for (Song s : Library.getSongs()) {
            if (s.getSongName().equals(name)) {
                // The URI is the song's media store row, built from its id, which is the form the
                // ringtone checks compare against.
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, s.getSongId());
            }
        }
        // A name missing from the library fails the test instead of returning null.
        throw new AssertionError(name);
    }

    @Test
    public void tabsListTheirFoldersPlayAndShare() {
        assertEquals(Arrays.asList("Cut", "Snip"), texts(tab(0), R.id.songName));
        assertEquals(Arrays.asList("Blend"), texts(tab(1), R.id.songName));
        assertEquals(Arrays.asList("Joined"), texts(tab(2), R.id.songName));
        assertEquals(Arrays.asList("Voice"), texts(tab(3), R.id.songName));

        // Tapping Snip plays it, with every song of the Trimmed tab as the queue in listed order.
        row(tab(0), 1).performClick();
        Device.startServices();
        assertTrue(PlayerController.isPlaying());
        assertEquals("Snip", PlayerController.getNowPlaying().getSongName());
        List<String> queue = new ArrayList<>();
        for (Song s : PlayerController.getQueue()) queue.add(s.getSongName());
        assertEquals(Arrays.asList("Cut", "Snip"), queue);

        sheet(tab(1), 0, R.id.ShareTextView);
        // Ringtone items are hidden in the Mixed tab's sheet.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.setasrington).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.makeasdefault).getVisibility());
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share intent is wrapped in a chooser, and its stream path points at the Blend file
        // itself.
        assertEquals(blend, new File(stream.getPath()));
    }

    @Test
    public void ringtonesAreTheSongsOwnRows() {
        // A rotation recreates the screen; its Trimmed tab still lists and sets ringtones.
        saved = Robolectric.buildActivity(GeneratedFileActivity.class).setup().recreate().get();
        idle();
        assertEquals(Arrays.asList("Cut", "Snip"), texts(tab(0), R.id.songName));
        sheet(tab(0), 0, R.id.makeasdefault);
        // The default ringtone is set to Cut's own media store row.
        assertEquals(rowUri("Cut"), RingtoneManager.getActualDefaultRingtoneUri(
                RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
        assertEquals(saved.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());

        Device.addContact("Ann");
        // Bob's id is returned as the picked contact, while Ann should be left untouched.
        long bob = Device.addContact("Bob");
        sheet(tab(0), 1, R.id.setasrington);
        Intent pick = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob);
        shadowOf(saved).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
        Cursor c = saved.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"display_name", "custom_ringtone"}, null, null, "_id");
        List<String> rings = new ArrayList<>();
        while (c.moveToNext()) rings.add(c.getString(0) + "=" + c.getString(1));
        c.close();
        // Rows are sorted by _id, so Ann comes first; only Bob gets Snip's row as a custom
        // ringtone.
        assertEquals(Arrays.asList("Ann=null", "Bob=" + rowUri("Snip")), rings);
        assertEquals(saved.getString(R.string.success_contact_ringtone) + " Bob", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesRowFileAndEntry() {
        // Deleting the first Trimmed row removes Cut.
        sheet(tab(0), 0, R.id.DeleteTextView);
        Cursor c = saved.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{cut.getPath()}, null);
        assertEquals(0, c.getCount());
        c.close();
        assertFalse(cut.exists());
        // After the delete, the tab lists only the remaining song.
        assertEquals(Arrays.asList("Snip"), texts(tab(0), R.id.songName));
    }
}
