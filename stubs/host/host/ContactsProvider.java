// Stand-in for the device's contacts provider (contacts and their custom ringtone), for tests and the start only.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "contacts", 0);
        MATCHER.addURI("com.android.contacts", "contacts/#", 1);
    }

    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)");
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
        restriction(uri);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] r = restriction(uri);
        Cursor c = db.getReadableDatabase().query("contacts", projection, MediaStoreProvider.where(r, selection),
                MediaStoreProvider.args(r, args), null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting a contact row directly works here; the platform's provider refuses inserts
        // into the contacts table, because it builds those aggregate rows itself.
        if (restriction(uri)[0] != null) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.getWritableDatabase().insert("contacts", null, values);
        if (id < 0) {
            return null;
        }
        changed(uri, 1);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] r = restriction(uri);
        int n = db.getWritableDatabase().update("contacts", values, MediaStoreProvider.where(r, selection),
                MediaStoreProvider.args(r, args));
        changed(uri, n);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] r = restriction(uri);
        int n = db.getWritableDatabase().delete("contacts", MediaStoreProvider.where(r, selection),
                MediaStoreProvider.args(r, args));
        changed(uri, n);
        return n;
    }

    private void changed(Uri uri, int rows) {
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private static String[] restriction(Uri uri) {
        int m = MATCHER.match(uri);
        if (m < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return m == 1 ? new String[] {"_id = ?", uri.getLastPathSegment()} : new String[] {null};
    }
}
