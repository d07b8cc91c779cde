// Stand-in for the device's MediaStore content provider (audio, genres, playlists), for tests and the start only.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 0, AUDIO_ID = 1, GENRES = 2, GENRE_ID = 3, GENRE_MEMBERS = 4,
            PLAYLISTS = 5, PLAYLIST_ID = 6, MEMBERS = 7, MEMBER_ID = 8, ALBUMART = 9;
    /**
     * Only these audio paths exist here; the platform's MediaStore also serves albums and artists
     * URIs under external/audio, which this stub rejects as unknown.
     */
    private static final String[] PATHS = {"media", "media/#", "genres", "genres/#", "genres/#/members",
            "playlists", "playlists/#", "playlists/#/members", "playlists/#/members/#", "albumart/#"};
    private static final String[] TABLES = {"audio", "audio", "genres", "genres", "genre_members",
            "playlists", "playlists", "playlist_members", "playlist_members"};
    private static final String AUDIO_COLS = "_data, _display_name, title, artist, artist_id, album, album_id,"
            + " duration, year, track, mime_type, date_added, size, is_music, is_alarm, is_notification, is_ringtone";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI("media", "external/audio/" + PATHS[i], i);
        }
    }

    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                        + " duration INTEGER, year INTEGER, track INTEGER, mime_type TEXT, date_added INTEGER,"
                        + " size INTEGER, is_music INTEGER, is_alarm INTEGER, is_notification INTEGER,"
                        + " is_ringtone INTEGER)");
                d.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT)");
                d.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
                d.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
                d.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)");
                d.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                d.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                // Members are read as the member row's _id, audio_id, ... plus the song's audio columns.
                d.execSQL("CREATE VIEW genre_members_view AS SELECT m._id AS _id, genre_id, audio_id, "
                        + AUDIO_COLS + " FROM genre_members m JOIN audio a ON a._id = m.audio_id");
                d.execSQL("CREATE VIEW playlist_members_view AS SELECT m._id AS _id, playlist_id, audio_id,"
                        + " play_order, " + AUDIO_COLS + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Every matched URI gives a null type, whereas the platform's MediaStore returns MIME
        // types such as vnd.android.cursor.dir/audio.
        match(uri);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        int m = match(uri);
        String[] r = restriction(uri, m);
        String table = m == GENRE_MEMBERS || m == MEMBERS || m == MEMBER_ID ? TABLES[m] + "_view" : TABLES[m];
        if (order == null && (m == MEMBERS || m == MEMBER_ID)) {
            order = "play_order";
        }
        Cursor c = db.getReadableDatabase().query(table, projection, where(r, selection), args(r, args),
                null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        SQLiteDatabase w = db.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (m == AUDIO) {
            fillAudio(w, v, true);
        } else if (m == GENRE_MEMBERS) {
            v.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (m == MEMBERS) {
            String playlist = uri.getPathSegments().get(3);
            v.put("playlist_id", Long.parseLong(playlist));
            if (!v.containsKey("play_order")) {
                v.put("play_order", DatabaseUtils.longForQuery(w, "SELECT COALESCE(MAX(play_order), 0) + 1"
                        + " FROM playlist_members WHERE playlist_id = ?", new String[] {playlist}));
            }
        } else if (m == PLAYLISTS) {
            long now = System.currentTimeMillis() / 1000;
            if (!v.containsKey("date_added")) {
                v.put("date_added", now);
            }
            if (!v.containsKey("date_modified")) {
                v.put("date_modified", now);
            }
        } else if (m != GENRES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = w.insert(TABLES[m], null, v);
        if (id < 0) {
            return null;
        }
        changed(uri, 1);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int m = match(uri);
        SQLiteDatabase w = db.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        if (m == AUDIO || m == AUDIO_ID) {
            fillAudio(w, v, false);
        }
        String[] r = restriction(uri, m);
        int n = w.update(TABLES[m], v, where(r, selection), args(r, args));
        changed(uri, n);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int m = match(uri);
        SQLiteDatabase w = db.getWritableDatabase();
        String[] r = restriction(uri, m);
        int n = w.delete(TABLES[m], where(r, selection), args(r, args));
        // As on the device, members of deleted songs, playlists and genres go too.
        w.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR audio_id NOT IN (SELECT _id FROM audio)");
        w.execSQL("DELETE FROM genre_members WHERE genre_id NOT IN (SELECT _id FROM genres)"
                + " OR audio_id NOT IN (SELECT _id FROM audio)");
        changed(uri, n);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        match(uri);
        // Every known URI gets FileNotFoundException here, album art included, whereas the
        // platform's MediaStore serves album art images through this call.
        throw new FileNotFoundException("No file for " + uri); // no album art; songs are read from _data
    }

    private void changed(Uri uri, int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private static int match(Uri uri) {
        int m = MATCHER.match(uri);
        if (m < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return m;
    }

    /** The URI's own restriction as {sql, arg...}, or {null}. */
    private static String[] restriction(Uri uri, int m) {
        List<String> s = uri.getPathSegments();
        switch (m) {
            case AUDIO_ID:
            case GENRE_ID:
            case PLAYLIST_ID:
                return new String[] {"_id = ?", s.get(3)};
            case GENRE_MEMBERS:
                return new String[] {"genre_id = ?", s.get(3)};
            case MEMBERS:
                return new String[] {"playlist_id = ?", s.get(3)};
            case MEMBER_ID:
                return new String[] {"playlist_id = ? AND _id = ?", s.get(3), s.get(5)};
            case ALBUMART:
                throw new IllegalArgumentException("Album art has no rows");
            default:
                return new String[] {null};
        }
    }

    static String where(String[] r, String selection) {
        if (r[0] == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? r[0] : r[0] + " AND (" + selection + ")";
    }

    static String[] args(String[] r, String[] args) {
        if (r.length == 1) {
            return args;
        }
        List<String> all = new ArrayList<>(Arrays.asList(r).subList(1, r.length));
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    private void fillAudio(SQLiteDatabase w, ContentValues v, boolean insert) {
        String data = v.getAsString("_data");
        if (insert && data != null) {
            String name = new File(data).getName();
            int dot = name.lastIndexOf('.');
            if (TextUtils.isEmpty(v.getAsString("_display_name"))) {
                v.put("_display_name", name);
            }
            if (TextUtils.isEmpty(v.getAsString("title"))) {
                v.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
        }
        fillName(w, v, insert, "artist");
        fillName(w, v, insert, "album");
    }

    /** "<unknown>" for a missing artist/album; its id from the artists/albums table: same name, same id. */
    private void fillName(SQLiteDatabase w, ContentValues v, boolean insert, String col) {
        if (!insert && !v.containsKey(col)) {
            return;
        }
        String name = v.getAsString(col);
        if (TextUtils.isEmpty(name)) {
            name = "<unknown>";
            v.put(col, name);
        }
        if (!v.containsKey(col + "_id")) {
            String table = col + "s"; // albums or artists
            w.execSQL("INSERT INTO " + table + " (" + col + ") SELECT ? WHERE NOT EXISTS"
                    + " (SELECT 1 FROM " + table + " WHERE " + col + " = ?)", new String[] {name, name});
            v.put(col + "_id", DatabaseUtils.longForQuery(w, "SELECT _id FROM " + table + " WHERE " + col + " = ?",
                    new String[] {name}));
        }
    }
}
