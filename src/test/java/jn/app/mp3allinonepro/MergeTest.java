/*
 * Tests the merge feature end to end. Songs reach MergeMp3 through the choose screen, whose bottom
 * sheet returns the picked Song as an activity result, or by handing that result straight in.
 * Saving asks for a name, then decodes each song in the background while a dialog shows. It writes
 * one ADTS file whose frame payloads must equal the songs' audio in row order. Other tests cover
 * the failure path, the name checks, the choose screen's search and sheet actions, and the decoder
 * on its own.
 */
package jn.app.mp3allinonepro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Device;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.Utils.AudioDecoder;

public class MergeTest extends AppTest {

    /**
     * Taps Add Audio and builds the choose screen that the tap started.
     */
    private static ChooseSongForMergeActivity choose(MergeMp3 merge) {
        merge.findViewById(R.id.AddAudiolayout).performClick();
        return next(merge, ChooseSongForMergeActivity.class);
    }

    /** Taps the song at this row of the choose screen; returns its bottom sheet. */
    private static Dialog sheet(ChooseSongForMergeActivity choose, int pos) {
        // The choose screen sorts rows by title, so positions 0, 1 and 2 are Alpha, Bravo and
        // Charlie.
        row((RecyclerView) choose.findViewById(R.id.DialogSongListView), pos).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void add(MergeMp3 merge, int pos) {
        pick(merge, choose(merge), pos);
    }

    /** Adds the song at this row through the choose screen and hands its result back. */
    private static void pick(MergeMp3 merge, ChooseSongForMergeActivity choose, int pos) {
        sheet(choose, pos).findViewById(R.id.AddInListTextView).performClick();
        // Passes the choose screen's result code and intent back to the merge screen, as
        // onActivityResult would receive them.
        shadowOf(merge).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idle();
    }

    /** Hands these songs to the merge screen as the choose screen's picks. */
    private static void hand(MergeMp3 merge, Song... songs) {
        for (Song song : songs) {
            merge.findViewById(R.id.AddAudiolayout).performClick();
            // Skips the choose screen: it takes the intent that would start it and answers at once
            // with the Song extra, so a song outside the library, such as unreadableSong, can also
            // be added.
            shadowOf(merge).receiveResult(shadowOf(merge).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("Song", song));
        }
    }

    /** Saves the merge under this name and waits until its decode dialog closes. */
    private static void merge(MergeMp3 merge, String name) throws InterruptedException {
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        // The save dialog is the one shown last, and its name field sets the output file name.
        Dialog save = ShadowDialog.getLatestDialog();
        ((TextView) save.findViewById(R.id.filename)).setText(name);
        save.findViewById(R.id.save).performClick();
        // The decode dialog is read by reflection from the field named songDecodeDialog. Decoding
        // runs off the main thread, so await keeps idling the looper until the dialog hides, for
        // up to 30 s.
        final Dialog decode = ReflectionHelpers.getField(merge, "songDecodeDialog");
        await(() -> !decode.isShowing());
    }

    private static List<String> names(RecyclerView list) {
        // An empty adapter has no rows to lay out, so the result is an empty list of names.
        if (list.getAdapter().getItemCount() > 0) row(list, 0);
        return texts(list, R.id.songName);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mergeFromDashboardJoinsSongsAndOpensPreview() throws Exception {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        dashboard.findViewById(R.id.MergerButton).performClick();
        MergeMp3 merge = next(dashboard, MergeMp3.class);
        // Picking rows 1, 0 and 2 gives Bravo, Alpha and Charlie in that order.
        add(merge, 1);
        add(merge, 0);
        add(merge, 2);
        ViewGroup rows = merge.findViewById(R.id.Mp3ContentLayout);
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), texts(rows, R.id.mergesongName));
        assertEquals(Arrays.asList("Second", "First", "Third"), texts(rows, R.id.mergesongalbumname));
        // These are 200000, 100000 and 300000 ms.
        assertEquals(Arrays.asList("03:20", "01:40", "05:00"), texts(rows, R.id.mergesongduration));
        assertEquals(".mp3", text(rows.getChildAt(0), R.id.mergeSongType));
        // The cross on the third row drops Charlie, which leaves two songs to merge.
        rows.getChildAt(2).findViewById(R.id.crossimage).performClick();
        assertEquals(Arrays.asList("Bravo", "Alpha"), texts(rows, R.id.mergesongName));

        merge(merge, "joined");
        // A successful merge finishes the merge screen.
        assertTrue(merge.isFinishing());

        File out = new File(Environment.getExternalStorageDirectory(), "mp3allinonepro/MyCreation/MergedSong/joined.mp3");
        // payload strips each ADTS header, so the bytes compared are the raw audio.
        byte[] audio = payload(Files.readAllBytes(out.toPath()));
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        // Bravo's audio comes before Alpha's because the rows are joined from top to bottom.
        both.write(Device.pcm(600, 1));
        both.write(Device.pcm(400, 2));
        assertArrayEquals(both.toByteArray(), audio);
        // No temporary decode files remain after the merge.
        assertEquals(0, new File(MyApplication.TEMP_AUDIO_MERGED_PATH).list().length);

        Cursor c = merge.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration", "is_music"}, "_data = ?", new String[]{out.getPath()}, null);
        assertTrue(c.moveToFirst());
        assertEquals("joined", c.getString(0));
        // The indexed duration is the sum of the two songs: 200000 plus 100000 ms.
        assertEquals(300000, c.getLong(1));
        assertEquals(1, c.getInt(2));
        c.close();

        // The merge screen then opens a preview of the new file, where 300000 ms shows as 05:00.
        SongPreviewActivity preview = next(merge, SongPreviewActivity.class);
        assertEquals("joined", text(preview.getWindow().getDecorView(), R.id.songName));
        assertEquals(out.getPath(), text(preview.getWindow().getDecorView(), R.id.songpathTextView));
        assertEquals(".mp3", text(preview.getWindow().getDecorView(), R.id.songtypeformate));
        assertEquals("05:00", text(preview.getWindow().getDecorView(), R.id.songduration));
        // Registers the output with the device, giving its duration and audio, so the player can
        // open it.
        Device.registerMedia(out.getPath(), 300000, audio);
        Button play = preview.findViewById(R.id.PlayButton);
        play.performClick();
        // startServices lets playback begin; the button then reads Pause, and a second tap pauses
        // and sets it back to Play.
        Device.startServices();
        idle();
        assertTrue(PlayerController.isPlaying());
        assertEquals(out.getPath(), PlayerController.getNowPlaying().getLocation());
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertFalse(PlayerController.isPlaying());
        assertEquals("Play", play.getText().toString());

        File loose = new File(MyApplication.TEMP_AUDIO_MERGED_PATH, "loose.mp3");
        // This file was never indexed and is passed only through the newsonguri extra; the preview
        // still shows its path, with duration 00:00.
        View unindexed = start(SongPreviewActivity.class, new Intent().putExtra("newsonguri", loose.getPath())).getWindow().getDecorView();
        assertEquals(loose.getPath(), text(unindexed, R.id.songpathTextView));
        assertEquals("00:00", text(unindexed, R.id.songduration));
    }

    @Test
    public void aWmaSongIsMergedFromItsAudioAfterTheHeader() throws Exception {
        // Wave sorts last by title, so get(3) is Wave and get(1) is Bravo.
        addWma();
        MergeMp3 merge = start(MergeMp3.class, new Intent());
        hand(merge, Library.getSongs().get(3), Library.getSongs().get(1));
        merge(merge, "wmajoin");
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(Device.pcm(300, 4));
        both.write(Device.pcm(600, 1));
        File out = new File(Environment.getExternalStorageDirectory(), "mp3allinonepro/MyCreation/MergedSong/wmajoin.mp3");
        // Only the samples after Wave's 44-byte header appear, followed by Bravo's samples.
        assertArrayEquals(both.toByteArray(), payload(Files.readAllBytes(out.toPath())));
        assertEquals(0, new File(MyApplication.TEMP_AUDIO_MERGED_PATH).list().length);
    }

    @Test
    public void aSongThatCannotBeDecodedMakesNoMerge() throws Exception {
        MergeMp3 merge = start(MergeMp3.class, new Intent());
        // Pairs Alpha with a song whose file cannot be opened.
        hand(merge, Library.getSongs().get(0), unreadableSong());
        merge(merge, "broken");
        // Decoding fails, so an error dialog shows, and no output or temporary files remain. Both
        // rows stay and the screen stays open.
        assertEquals("Oopps!!! Merging encounter some problem.Merging can't be performed.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mp3allinonepro/MyCreation/MergedSong/broken.mp3").exists());
        assertEquals(0, new File(MyApplication.TEMP_AUDIO_MERGED_PATH).list().length);
        assertEquals(2, ((ViewGroup) merge.findViewById(R.id.Mp3ContentLayout)).getChildCount());
        assertFalse(merge.isFinishing());
    }

    @Test
    public void mergeNeedsTwoSongsAndAPlainName() {
        MergeMp3 merge = start(MergeMp3.class, new Intent());
        // The merge screen's search menu item also opens the choose screen.
        shadowOf(merge).clickMenuItem(R.id.search);
        pick(merge, next(merge, ChooseSongForMergeActivity.class), 0);
        assertEquals(Arrays.asList("Alpha"), texts(merge.findViewById(R.id.Mp3ContentLayout), R.id.mergesongName));
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        // One song is not enough: a toast shows and nothing else happens.
        assertEquals("Minimum 2 Song required", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        add(merge, 1);
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        TextView name = save.findViewById(R.id.filename);
        TextView error = save.findViewById(R.id.mp3CutnameError);
        // A name made only of spaces counts as empty.
        name.setText("  ");
        save.findViewById(R.id.save).performClick();
        assertEquals("* please enter track name.", error.getText().toString());
        name.setText("a/b");
        // Editing the name clears the previous error.
        assertEquals("", error.getText().toString());
        save.findViewById(R.id.save).performClick();
        // A slash is refused, and the dialog stays open until Cancel is pressed.
        assertEquals(" * Special character not allowed.", error.getText().toString());
        assertTrue(save.isShowing());
        save.findViewById(R.id.cancel).performClick();
        assertFalse(save.isShowing());

        // Clear removes every row, so merging again shows the toast a second time.
        merge.findViewById(R.id.clearlayout).performClick();
        assertEquals(0, ((ViewGroup) merge.findViewById(R.id.Mp3ContentLayout)).getChildCount());
        merge.findViewById(R.id.MergeAudioLayout).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Minimum 2 Song required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseSongSearchesAndItsSheetActsOnTheSong() throws Exception {
        ChooseSongForMergeActivity choose = choose(start(MergeMp3.class, new Intent()));
        RecyclerView list = choose.findViewById(R.id.DialogSongListView);
        MenuItem item = ((Toolbar) choose.findViewById(R.id.toolbarinmerger)).getMenu().findItem(R.id.search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("zzz", false);
        assertEquals(Collections.emptyList(), names(list));
        // A leading space and upper case do not stop " AMY" from matching Amy's two songs.
        search.setQuery(" AMY", false);
        assertEquals(Arrays.asList("Alpha", "Charlie"), names(list));
        // "second" matches Bravo through its album name; passing true also goes through the submit
        // path.
        search.setQuery("second", true);
        assertEquals(Arrays.asList("Bravo"), names(list));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(list));

        Dialog sheet = sheet(choose, 0);
        assertEquals("Alpha", text(sheet.findViewById(android.R.id.content), R.id.SongNameTextView));
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        idle();
        // Tapping Play Preview reveals the player layout and starts playback.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.PreViewLayout).getVisibility());
        MediaPlayer player = ReflectionHelpers.getField(choose, "player");
        assertTrue(player.isPlaying());
        View playPause = sheet.findViewById(R.id.PlayPauseImageview);
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = sheet.findViewById(R.id.SeekBarPreview);
        // The seek bar spans Alpha's 100000 ms, and a user change to 40000 seeks the player there.
        assertEquals(100000, seek.getMax());
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 40000, true);
        idle();
        assertEquals(40000, player.getCurrentPosition());
        // After two more taps, the first player has been released (state END) and a new one in the
        // same field is playing.
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        sheet.findViewById(R.id.PlayPreviewTextView).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = ReflectionHelpers.getField(choose, "player");
        assertTrue(player.isPlaying());

        // Share releases the preview player and opens a chooser that wraps the send intent, whose
        // stream is the song's file URI.
        sheet.findViewById(R.id.ShareTextView).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Intent chooser = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String alpha = new File(Environment.getExternalStorageDirectory(), "Music/Alpha.mp3").getPath();
        assertEquals(Uri.parse("file:///" + alpha), share.getParcelableExtra(Intent.EXTRA_STREAM));

        sheet(choose, 0).findViewById(R.id.DetailInfoTextView).performClick();
        View info = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("Name :  Alpha", text(info, R.id.SongNameTextView));
        assertEquals("Type :  mp3", text(info, R.id.SongTypeTextView));
        assertEquals("Path :  " + alpha, text(info, R.id.SongPathTextView));
        assertEquals("Size :  0 Kb", text(info, R.id.SongSizeTextView));
        File bravo = new File(Environment.getExternalStorageDirectory(), "Music/Bravo.mp3");
        try (RandomAccessFile grown = new RandomAccessFile(bravo, "rw")) {
            // 1100 × 1024 bytes is 1100 Kb, and 1100 / 1024 ≈ 1.07, shown in Mb with two decimals.
            grown.setLength(1100 * 1024);
        }
        sheet(choose, 1).findViewById(R.id.DetailInfoTextView).performClick();
        assertEquals("Size :  1.07 Mb", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.SongSizeTextView));

        search.setQuery(" AMY", false);
        // Deleting from the filtered list removes both the file and the row; clearing the filter
        // then shows the two songs left.
        sheet(choose, 0).findViewById(R.id.DeleteTextView).performClick();
        assertFalse(new File(alpha).exists());
        assertEquals(Arrays.asList("Charlie"), names(list));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Bravo", "Charlie"), names(list));

        // Row 1 is now Charlie. Adding it sets RESULT_OK with the song as the "Song" extra and
        // finishes the choose screen.
        sheet(choose, 1).findViewById(R.id.AddInListTextView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("Charlie", ((Song) shadowOf(choose).getResultIntent().getParcelableExtra("Song")).getSongName());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void decodeEndsAtEndOfStream() throws Exception {
        File out = new File(MyApplication.TEMP_AUDIO_MERGED_PATH, "alpha");
        final List<Double> progress = new ArrayList<>();
        // Decodes Alpha on its own, outside any activity, into a file in the temporary merge
        // folder.
        AudioDecoder decoder = AudioDecoder.createDefaultDecoder(new File(Environment.getExternalStorageDirectory(), "Music/Alpha.mp3").getPath());
        decoder.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {
            @Override
            public void onDecode(byte[] decodedBytes, double p) {
                progress.add(p);
            }
        });
        decoder.decodeToFile(out.getPath());
        // The file holds exactly Alpha's raw audio, and the last progress report is 1.0, at the
        // end of the stream.
        assertArrayEquals(Device.pcm(400, 2), Files.readAllBytes(out.toPath()));
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
    }
}
