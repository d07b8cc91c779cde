/*
 * Drives the tag editor the way a user does, from the dashboard through search and the detail
 * screen to save, and checks the outcome in the MP3 files (read back with jaudiotagger) and in
 * Library. The helpers form one path: openFromDashboard clicks into the list screen, search types
 * into the toolbar's SearchView and returns the filtered list, and edit fills the three fields and
 * presses save. The search expectations assume that the songs Alpha, Bravo and Charlie are already
 * present before any test adds its own with Device.addSong.
 */
package jn.app.mp3allinonepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import host.Device;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

public class TagEditorTest extends AppTest {

    /**
     * A tagless MPEG-1 Layer III file: ten silent 128 kbps / 44.1 kHz frames of 417 bytes.
     */
    private static byte[] mp3() {
        // Only the first four bytes of each 417-byte frame are set, and the rest stay zero; 417 is
        // the unpadded frame length at that rate, 144 × 128000 / 44100 = 417.96 rounded down.
        byte[] b = new byte[417 * 10];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0x64;
        }
        return b;
    }

    private static TagEditorScreen openFromDashboard() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        dashboard.findViewById(R.id.TagEditorButton).performClick();
        return next(dashboard, TagEditorScreen.class);
    }

    private static RecyclerView search(TagEditorScreen screen, String query) {
        Toolbar toolbar = screen.findViewById(R.id.toolbarinmerger);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        idle();
        RecyclerView list = screen.findViewById(R.id.DialogSongListView);
        // An empty result skips row(), so a search with no hits returns the list instead of
        // failing.
        if (list.getAdapter().getItemCount() > 0) row(list, 0);
        return list;
    }

    private static void edit(TagEditorDetailActivity detail, String title, String artist, String album) {
        ((EditText) detail.findViewById(R.id.TagTitleEditText)).setText(title);
        ((EditText) detail.findViewById(R.id.TagArtistEditText)).setText(artist);
        ((EditText) detail.findViewById(R.id.TagAlbumEditText)).setText(album);
        detail.findViewById(R.id.TagSaveButton).performClick();
        idle();
    }

    @Test
    public void editedTagsReachFileAndLibrary() throws Exception {
        File file = Device.addSong("Music", "Delta", "Dan", "Fourth", 260, mp3());
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        audio.write(mp3());
        // Builds a 128-byte ID3v1.1 tag: 3 + 30 + 30 + 30 + 4 + 28 = 125 bytes of space-padded
        // text, then the zero byte and track 1 that mark v1.1, then the genre byte written below.
        audio.write(String.format("TAG%-30s%-30s%-30s2004%-28s\0\1", "Lullaby No 2", "Mira Sol", "Night Shift", "")
                .getBytes("ISO-8859-1"));
        audio.write(26); // genre: Ambient
        File v1Only = Device.addSong("Music", "Lullaby No 2", "Mira Sol", "Night Shift", 260, audio.toByteArray());
        TagEditorScreen screen = openFromDashboard();
        // 'fourth' is Delta's album, not its name, and it yields Delta alone.
        RecyclerView list = search(screen, "fourth");
        assertEquals(Collections.singletonList("Delta"), texts(list, R.id.songName));
        row(list, 0).findViewById(R.id.parentLayout).performClick();
        TagEditorDetailActivity detail = next(screen, TagEditorDetailActivity.class);
        assertEquals("Dan", ((EditText) detail.findViewById(R.id.TagArtistEditText)).getText().toString());

        edit(detail, "Echo", "Eve", "Fifth");
        // A finishing detail activity means the save was accepted and the screen closed itself.
        assertTrue(detail.isFinishing());
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals(Arrays.asList("Echo", "Eve", "Fifth"), Arrays.asList(tag.getFirst(FieldKey.TITLE),
                tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.ALBUM)));
        Song song = null;
        // The song is matched by file path; if none matches, song stays null and the next
        // assertion fails on it.
        for (Song s : Library.getSongs()) {
            if (s.getLocation().equals(file.getPath())) song = s;
        }
        assertEquals(Arrays.asList("Echo", "Eve", "Fifth"), Arrays.asList(song.getSongName(),
                song.getArtistName(), song.getAlbumName()));

        // An MP3 whose only tag is ID3v1.1: both tags end with the new fields, year and genre stay.
        row(search(screen, "lullaby"), 0).findViewById(R.id.parentLayout).performClick();
        edit(next(screen, TagEditorDetailActivity.class), "Dawn Chorus", "Mira Sol Trio", "Day Shift");
        MP3File saved = (MP3File) AudioFileIO.read(v1Only);
        for (Tag t : new Tag[]{saved.getID3v1Tag(), saved.getID3v2Tag()}) {
            assertEquals(Arrays.asList("Dawn Chorus", "Mira Sol Trio", "Day Shift", "2004"), Arrays.asList(
                    t.getFirst(FieldKey.TITLE), t.getFirst(FieldKey.ARTIST), t.getFirst(FieldKey.ALBUM), t.getFirst(FieldKey.YEAR)));
            // ID3v2 names a genre converted from ID3v1 with its number: "(26) Ambient".
            assertTrue(t.getFirst(FieldKey.GENRE).endsWith("Ambient"));
        }
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        File file = Device.addSong("Music", "Delta", "Dan", "Fourth", 260, mp3());
        TagEditorScreen screen = openFromDashboard();
        row(search(screen, "delta"), 0).findViewById(R.id.parentLayout).performClick();
        TagEditorDetailActivity detail = next(screen, TagEditorDetailActivity.class);

        // A title of only spaces counts as empty, so the detail stays open and a toast explains
        // why.
        edit(detail, "  ", "Eve", "Fifth");
        assertFalse(detail.isFinishing());
        assertEquals("Title can not be empty", ShadowToast.getTextOfLatestToast());
        // After a full rescan the list still shows Delta under its old name, and the file still
        // has no tag at all, so the refused save wrote nothing.
        Library.scanAll(detail);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), texts(search(screen, ""), R.id.songName));
        assertEquals(null, AudioFileIO.read(file).getTag());
    }

    @Test
    public void searchMatchesNameArtistAndAlbum() {
        TagEditorScreen screen = openFromDashboard();
        assertEquals(0, search(screen, "nothing").getAdapter().getItemCount());
        // ' AMY ' finds Alpha and Charlie although neither name holds 'amy', so neither case nor
        // the padding spaces prevent a match on another field.
        assertEquals(Arrays.asList("Alpha", "Charlie"), texts(search(screen, " AMY "), R.id.songName));
        assertEquals(Collections.singletonList("Bravo"), texts(search(screen, "brav"), R.id.songName));
        assertEquals(Collections.singletonList("Charlie"), texts(search(screen, "third"), R.id.songName));
        // A lone space yields all three songs, the same count as the full list.
        assertEquals(3, search(screen, " ").getAdapter().getItemCount());
        screen.onBackPressed();
    }
}
