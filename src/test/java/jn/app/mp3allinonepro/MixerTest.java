/*
 * Drives the mixer flow end to end: filling AudioMixer's two slots by tapping list rows or by a
 * song returned from the search screen, the preview screen with its two MediaPlayers and its name
 * dialog, and MixingActivity writing and registering the mixed file. Intents come from mixIntent,
 * which rescans the library so that indices 1 and 2 are Bravo and Charlie, and the mix, save, pick
 * and mixed helpers drive each screen. Expected audio is rebuilt by clippedSum and sample from
 * little-endian 16-bit samples, then compared byte for byte with the payload read from the written
 * file.
 */
package jn.app.mp3allinonepro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;
import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

public class MixerTest extends AppTest {

    @Test
    public void dashboardMixerFillsSlotsByTapAndSearchThenOpensPreview() {
        Dashboard dashboard = start(Dashboard.class, new Intent());
        dashboard.findViewById(R.id.MixerButton).performClick();
        AudioMixer mixer = next(dashboard, AudioMixer.class);
        // Tapping the first row fills slot one with Alpha, so the search result below has to land
        // in slot two.
        row((RecyclerView) mixer.findViewById(R.id.list), 0).performClick();

        shadowOf(mixer).clickMenuItem(R.id.search);
        // The same request intent launches the chooser and later routes its result back, because
        // the two activities are started separately here.
        ShadowActivity.IntentForResult request = shadowOf(mixer).getNextStartedActivityForResult();
        ChooseSongForMergeActivity chooser = start(ChooseSongForMergeActivity.class, request.intent);
        row((RecyclerView) chooser.findViewById(R.id.DialogSongListView), 1).performClick();
        // Idling lets the chooser's dialog appear before its add button is clicked.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.AddInListTextView).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are handed to the mixer by hand, which completes
        // the round trip the real system would make.
        shadowOf(mixer).receiveResult(request.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        assertEquals(Arrays.asList("Alpha", "Bravo"), slots(mixer));

        // With both slots filled, Merge opens the preview, and the preview shows the songs in slot
        // order.
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        MixerPreviewActivity preview = next(mixer, MixerPreviewActivity.class);
        assertEquals("Alpha", ((TextView) preview.findViewById(R.id.FirstSongNameTextView)).getText().toString());
        assertEquals("Bravo", ((TextView) preview.findViewById(R.id.SecondSongNameTextView)).getText().toString());
    }

    @Test
    public void slotsFillCancelResetAndRefuseAThirdOrTooFew() {
        AudioMixer mixer = start(AudioMixer.class, new Intent());
        RecyclerView list = mixer.findViewById(R.id.list);
        List<Song> songs = Library.getSongs();
        // Each tap fills the next free slot, so the third tap finds both slots full and is refused
        // with a toast.
        row(list, 0).performClick();
        row(list, 1).performClick();
        row(list, 2).performClick();
        assertEquals("Maximum 2 song require", ShadowToast.getTextOfLatestToast());
        // A search pick while both slots are full shows this other toast, and the slots stay Alpha
        // and Bravo.
        pick(mixer, songs.get(2));
        assertEquals("minimum 2 song require", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "Bravo"), slots(mixer));

        // Cancelling the first slot keeps the second; the next pick refills the first.
        mixer.findViewById(R.id.song1_cancel).performClick();
        assertEquals(Arrays.asList("", "Bravo"), slots(mixer));
        pick(mixer, songs.get(2));
        // mixed presses Merge, which shows that the list sent follows slot order (Charlie, Bravo)
        // and not the order of picking.
        assertEquals(Arrays.asList("Charlie", "Bravo"), mixed(mixer));

        mixer.findViewById(R.id.song2_cancel).performClick();
        assertEquals(Arrays.asList("Charlie", ""), slots(mixer));
        // With only the second slot filled, its cancel empties the list; on an empty slot it does nothing.
        row(list, 0).performClick();
        mixer.findViewById(R.id.song1_cancel).performClick();
        mixer.findViewById(R.id.song2_cancel).performClick();
        mixer.findViewById(R.id.song2_cancel).performClick();
        assertEquals(Arrays.asList("", ""), slots(mixer));
        // After a full reset, slots fill in tap order, so Bravo goes first here.
        row(list, 1).performClick();
        row(list, 0).performClick();
        assertEquals(Arrays.asList("Bravo", "Alpha"), mixed(mixer));

        // The add layout clears both slots at once.
        mixer.findViewById(R.id.AddAudiolayout).performClick();
        assertEquals(Arrays.asList("", ""), slots(mixer));
        // With a single song in the slots, Merge is refused with a toast and starts no activity.
        row(list, 2).performClick();
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        assertEquals("Minimum 2 songs required...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mixer).getNextStartedActivity());
    }

    @Test
    public void previewPlaysBothSetsVolumesAndMixesUnderAGoodName() {
        // The preview needs no file name, so the name is null.
        MixerPreviewActivity preview = start(MixerPreviewActivity.class, mixIntent(MixerPreviewActivity.class, null));
        MediaPlayer player1 = ReflectionHelpers.getField(preview, "player1");
        MediaPlayer player2 = ReflectionHelpers.getField(preview, "player2");
        // Both players start on their own as soon as the preview opens.
        assertTrue(player1.isPlaying());
        assertTrue(player2.isPlaying());

        ((SeekBar) preview.findViewById(R.id.FirstSongVolume)).setProgress(50);
        ((SeekBar) preview.findViewById(R.id.SecondSongVolume)).setProgress(0);
        assertEquals("Volume :50 %", ((TextView) preview.findViewById(R.id.FirstVolumeTextView)).getText().toString());
        assertEquals("Volume :0 %", ((TextView) preview.findViewById(R.id.SecondVolumeTextView)).getText().toString());
        // Progress 50 gives 1 - ln 50 / ln 100 ≈ 1 - 3.912/4.605 ≈ 0.1505, a logarithmic volume
        // curve; progress 0 gives silence on the second player.
        assertEquals(1 - Math.log(50) / Math.log(100), shadowOf(player1).getLeftVolume(), 1e-6);
        assertEquals(0, shadowOf(player2).getRightVolume(), 1e-6);

        Dialog dialog = save(preview, "mymix");
        // A valid name closes the dialog, stops playback and passes the name and both songs on to
        // MixingActivity.
        assertFalse(dialog.isShowing());
        assertFalse(player1.isPlaying());
        assertTrue(preview.isFinishing());
        Intent mixing = shadowOf(preview).getNextStartedActivity();
        assertEquals(MixingActivity.class.getName(), mixing.getComponent().getClassName());
        assertEquals("mymix", mixing.getStringExtra("FileName"));
        assertEquals(2, mixing.getParcelableArrayListExtra("MixerList").size());
    }

    @Test
    public void previewPlaysOnWithoutAnUnreadableSongAndReleasesItsPlayersWhenRecreated() {
        ActivityController<MixerPreviewActivity> controller = Robolectric.buildActivity(MixerPreviewActivity.class,
                withUnreadable(mixIntent(MixerPreviewActivity.class, null))).setup();
        idle();
        MediaPlayer player1 = ReflectionHelpers.getField(controller.get(), "player1");
        MediaPlayer player2 = ReflectionHelpers.getField(controller.get(), "player2");
        // The readable first song still plays when the second cannot be opened.
        assertTrue(player1.isPlaying());
        assertFalse(player2.isPlaying());
        // Recreating must bring both old players to END, which means released, while the new
        // instance builds a fresh player1 that plays.
        controller.recreate();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player1).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player2).getState());
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(controller.get(), "player1").isPlaying());
    }

    @Test
    public void mixNameMustBeGivenWithoutSpecialCharacters() {
        MixerPreviewActivity preview = start(MixerPreviewActivity.class, mixIntent(MixerPreviewActivity.class, null));
        // A name of two blanks counts as missing, and a dot is a rejected character; the dialog
        // stays open in both cases.
        for (String[] nameAndError : new String[][]{{"  ", "* Name Required"}, {"my.mix", " * Special character not allowed."}}) {
            Dialog dialog = save(preview, nameAndError[0]);
            assertEquals(nameAndError[1], ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
            assertTrue(dialog.isShowing());
        }
        // Because every name was invalid, no mixing screen starts and the preview stays open.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void mixingWritesTheClippedSumRegistersItAndPlaysIt() throws Exception {
        // mix also checks that the result is registered with a duration of 300000 ms.
        MixingActivity mixing = mix(mixIntent(MixingActivity.class, "mymix"), "mymix", 300000);
        File mp3 = new File(Environment.getExternalStorageDirectory(), "mp3allinonepro/MyCreation/MixedSong/mymix.mp3");
        // Only the .mp3 output may remain; no .aac file under this name is left behind.
        assertFalse(new File(MyApplication.MIXED_AUDIO_PATH, "mymix.aac").exists());

        // Bravo (600 samples) + Charlie (500 samples): summed, clipped, then Bravo alone.
        byte[] expected = clippedSum(Device.pcm(600, 1), Device.pcm(500, 3));
        // Counting samples pinned at Short.MAX_VALUE proves that these inputs really overflow, so
        // the clipping path is exercised and not passed over by sums that stay in range.
        int clipped = 0;
        for (int i = 0; i < expected.length; i += 2) {
            if (sample(expected, i) == Short.MAX_VALUE) clipped++;
        }
        assertTrue(clipped > 0);
        byte[] file = Files.readAllBytes(mp3.toPath());
        assertArrayEquals(expected, payload(file));
        // A duration of 300000 ms is shown as 05:00.
        assertEquals("05:00", ((TextView) mixing.findViewById(R.id.songduration)).getText().toString());
        assertEquals(".mp3", ((TextView) mixing.findViewById(R.id.songtypeformate)).getText().toString());

        // The file is registered with its duration before Play, so the player can look the song up
        // by its path.
        Device.registerMedia(mp3.getPath(), 300000, file);
        TextView play = mixing.findViewById(R.id.PlayButton);
        play.performClick();
        // Playback checks come only after startServices, once the service that the Play click
        // started has run.
        Device.startServices();
        assertTrue(PlayerController.isPlaying());
        assertEquals(mp3.getPath(), PlayerController.getNowPlaying().getLocation());
        assertEquals("Pause", play.getText().toString());
    }

    @Test
    public void aWmaSongIsMixedFromItsAudioAfterTheHeader() throws Exception {
        addWma();
        Intent intent = mixIntent(MixingActivity.class, "wmamix");
        // The WMA song goes first and Bravo second; the expected bytes sum Bravo's samples with
        // the WMA song's audio, with its header left out.
        intent.putParcelableArrayListExtra("MixerList", new ArrayList<>(Arrays.asList(Library.getSongs().get(3), Library.getSongs().get(1))));
        mix(intent, "wmamix", 200000);
        File mp3 = new File(MyApplication.MIXED_AUDIO_PATH, "wmamix.mp3");
        assertArrayEquals(clippedSum(Device.pcm(600, 1), Device.pcm(300, 4)), payload(Files.readAllBytes(mp3.toPath())));
    }

    @Test
    public void aSongThatCannotBeDecodedMakesNoMix() throws Exception {
        MixingActivity mixing = start(MixingActivity.class, withUnreadable(mixIntent(MixingActivity.class, "nomix")));
        // Mixing runs off the main thread, so the test polls until the error dialog appears.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Oopps!!! Mixing encounter some problem.Mixing can't be performed.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(MyApplication.MIXED_AUDIO_PATH, "nomix.mp3").exists());
        // On failure, no output file is written and the result card stays hidden.
        assertEquals(View.GONE, mixing.findViewById(R.id.SongItemLayout).getVisibility());
        // Dismissing the error dialog is what finishes the activity.
        error.dismiss();
        idle();
        assertTrue(mixing.isFinishing());
    }

    /**
     * Starts MixingActivity, waits for its result card, and checks that the mix under this name is
     * registered with this duration and that no temp file is left.
     */
    private static MixingActivity mix(Intent intent, String name, long duration) throws InterruptedException {
        MixingActivity mixing = start(MixingActivity.class, intent);
        final View card = mixing.findViewById(R.id.SongItemLayout);
        // The card becomes visible only when mixing completes, so the test polls for it; the
        // explicit assertion then fails the test if that never happened.
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.getVisibility());
        File mp3 = new File(MyApplication.MIXED_AUDIO_PATH, name + ".mp3");
        assertTrue(mp3.isFile());
        // Every temp file must be removed after a successful mix.
        assertEquals(0, new File(MyApplication.TEMP_AUDIO_PATH).list().length);
        // The media store row is found by its file path, and its title and duration must match the
        // name and duration given.
        Cursor row = mixing.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration"}, "_data = ?", new String[]{mp3.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(name, row.getString(0));
        assertEquals(duration, row.getLong(1));
        row.close();
        return mixing;
    }

    /** The 16-bit samples of a and b summed and clipped, as long as the longer one. */
    private static byte[] clippedSum(byte[] a, byte[] b) {
        // The output is as long as the longer input, and sample returns 0 past the end of the
        // shorter one, so the tail is the longer input alone.
        byte[] sum = new byte[Math.max(a.length, b.length)];
        for (int i = 0; i < sum.length; i += 2) {
            // The sum is clamped to the 16-bit range; for example 30000 + 10000 = 40000 becomes
            // 32767.
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample(a, i) + sample(b, i)));
            // The sample is written little-endian, low byte first; the arithmetic shift keeps the
            // sign, so -2 is written as 0xFE, 0xFF.
            sum[i] = (byte) s;
            sum[i + 1] = (byte) (s >> 8);
        }
        return sum;
    }

    private static int sample(byte[] pcm, int i) {
        // The low byte is masked to stop sign extension, and the shifted high byte carries the
        // sign; bytes 0x34, 0x12 give 0x1234 = 4660. An index with no full pair left returns 0.
        return i + 1 < pcm.length ? (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) : 0;
    }

    /** An intent for cls with the songs Bravo and Charlie as "MixerList" and the name. */
    private static Intent mixIntent(Class<?> cls, String name) {
        Library.scanAll(RuntimeEnvironment.getApplication());
        // Indices 1 and 2 are copied into an ArrayList because putParcelableArrayListExtra takes
        // an ArrayList and not a subList view.
        ArrayList<Song> songs = new ArrayList<>(Library.getSongs().subList(1, 3));
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putParcelableArrayListExtra("MixerList", songs).putExtra("FileName", name);
    }

    /** The intent with Bravo and an unreadable song as "MixerList". */
    private static Intent withUnreadable(Intent intent) {
        // Only "MixerList" is replaced; the FileName extra set by mixIntent is kept.
        return intent.putParcelableArrayListExtra("MixerList", new ArrayList<>(Arrays.asList(Library.getSongs().get(1), unreadableSong())));
    }

    /** Opens the save dialog of the preview, types the name and presses Save. */
    private static Dialog save(MixerPreviewActivity preview, String name) {
        // On the preview, the Merge layout opens the name dialog rather than mixing right away.
        preview.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        // Idling lets validation and any dismiss take effect; the dialog is returned even when it
        // stays open.
        idle();
        return dialog;
    }

    /** Hands the song to the mixer as the search screen's pick. */
    private static void pick(AudioMixer mixer, Song song) {
        shadowOf(mixer).clickMenuItem(R.id.search);
        // The search screen is never run; its request is taken only so that a made-up RESULT_OK
        // carrying a "Song" extra can be delivered.
        Intent request = shadowOf(mixer).getNextStartedActivity();
        shadowOf(mixer).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Song", song));
    }

    /**
     * An empty slot reads as "", in slot order.
     */
    private static List<String> slots(AudioMixer mixer) {
        return Arrays.asList(((TextView) mixer.findViewById(R.id.song1)).getText().toString(),
                ((TextView) mixer.findViewById(R.id.song2)).getText().toString());
    }

    /** The names the Mix button sends to the preview, in order. */
    private static List<String> mixed(AudioMixer mixer) {
        // This clicks Merge and takes the next started activity, so both slots must be filled, or
        // there is no intent to read.
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        List<String> names = new ArrayList<>();
        for (Song song : shadowOf(mixer).getNextStartedActivity().<Song>getParcelableArrayListExtra("MixerList")) {
            names.add(song.getSongName());
        }
        return names;
    }
}
