package jn.app.mp3allinonepro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Device;
import jn.app.mp3allinonepro.Model.Song;

/**
 * Base of the app's tests: a device with three songs, helpers that act as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpDevice() {
        Device.install();
        Device.addSong("Music", "Bravo", "Zed", "Second", 200000, Device.pcm(600, 1));
        Device.addSong("Music", "Alpha", "Amy", "First", 100000, Device.pcm(400, 2));
        Device.addSong("Downloads", "Charlie", "Amy", "Third", 300000, Device.pcm(500, 3));
    }

    @After
    public void tearDownDevice() {
        PlayerController.stop();
        PlayerController.setQueue(new ArrayList<jn.app.mp3allinonepro.Model.Song>(), 0);
        Device.uninstall();
    }

    /** Adds the song Wave, typed audio/x-ms-wma: a 44-byte header, then 300 samples of tone 4. */
    static File addWma() throws IOException {
        ByteArrayOutputStream wma = new ByteArrayOutputStream();
        wma.write(new byte[44]);
        wma.write(Device.pcm(300, 4));
        File wave = Device.addSong("Music", "Wave", "Wes", "Wma", 150000, wma.toByteArray());
        ContentValues mime = new ContentValues();
        mime.put("mime_type", "audio/x-ms-wma");
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mime, "_data = ?", new String[]{wave.getPath()});
        return wave;
    }

    /** A song whose file the device can't read: the player and the extractor fail to open it. */
    static Song unreadableSong() {
        String path = new File(Environment.getExternalStorageDirectory(), "Music/Ghost.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        return new Song(99, "Ghost", "Nobody", "None", 9, 9, 1000, path, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The audio of an ADTS file: its frames' payloads in order. */
    static byte[] payload(byte[] file) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int pos = 0; pos < file.length; ) {
            assertEquals(0xFF, file[pos] & 0xFF);
            assertEquals(0xF1, file[pos + 1] & 0xFF);
            int length = ((file[pos + 3] & 3) << 11) | ((file[pos + 4] & 0xFF) << 3) | ((file[pos + 5] & 0xE0) >> 5);
            payload.write(file, pos + 7, length - 7);
            pos += length;
        }
        return payload.toByteArray();
    }

    /** Runs the main looper until done holds, giving background work up to 30 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The activity the given one started last, built and shown.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + intent);
        }
        return start(cls, intent);
    }

    /**
     * Texts of the TextViews with this id below root, in order.
     */
    static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<String> found) {
        if (v.getId() == id && v instanceof TextView) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /**
     * The row of a RecyclerView at this adapter position, laid out (null when there is none).
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Clicks the entry with this text in the popup menu shown last.
     */
    static void clickPopup(String text) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickListItem(findList(popup.getContentView()), text);
    }

    /**
     * Clicks the item with this text in the list of the dialog shown last.
     */
    static void clickDialogItem(String text) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickListItem(findList(dialog.getWindow().getDecorView()), text);
    }

    private static void clickListItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
