// Stand-in for the device around the app (providers, media files, started services), for tests and the start only.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Device {
    private static MediaStoreProvider media;
    private static ContactsProvider contacts;
    private static final List<Service> services = new ArrayList<>();

    private Device() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets up the MediaStore and contacts providers and mounts external storage. */
    public static void install() {
        services.clear();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Closes the providers' databases. */
    public static void uninstall() {
        if (media != null) {
            media.shutdown();
        }
        if (contacts != null) {
            contacts.shutdown();
        }
        media = null;
        contacts = null;
        services.clear();
    }

    /** Writes external/folder/title.mp3, adds it to the MediaStore and makes it playable. */
    public static File addSong(String folder, String title, String artist, String album, long durationMs,
            byte[] audio) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("duration", durationMs);
        v.put("_data", file.getPath());
        v.put("mime_type", "audio/mpeg");
        v.put("is_music", 1);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("size", audio.length);
        // The row's title, artist and album come from the arguments, not from tags in the bytes,
        // unlike a device's media scanner, which reads them from the file.
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        registerMedia(file.getPath(), durationMs, audio);
        return file;
    }

    /** Lets MediaPlayer and MediaExtractor open the file at path. */
    public static void registerMedia(String path, long durationMs, byte[] audio) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        // Every file is offered as 44.1 kHz stereo audio/mpeg, with the given bytes as its only
        // track, whatever those bytes hold.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), audio);
    }

    public static long addGenre(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return ContentUris.parseId(app().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v));
    }

    public static long addContact(String name) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        return ContentUris.parseId(app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v));
    }

    /** Starts every service the app asked for; a service already running gets onStartCommand again. */
    public static void startServices() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (i.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls;
            try {
                cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            Service running = service(cls);
            if (running != null && !shadowOf(running).isStoppedBySelf()) {
                running.onStartCommand(i, 0, 1);
            } else {
                services.remove(running);
                services.add(Robolectric.buildService(cls, i).create().startCommand(0, 1).get());
            }
        }
    }

    /** The service of that class started by startServices(), or null. */
    public static <T extends Service> T service(Class<T> cls) {
        for (Service s : services) {
            if (s.getClass() == cls) {
                return cls.cast(s);
            }
        }
        return null;
    }

    /** A deterministic test signal: samples 16-bit little-endian values. */
    public static byte[] pcm(int samples, int seed) {
        byte[] b = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (seed * 1000 + i * 37);
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }
}
