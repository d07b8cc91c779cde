/*
 * Starts the target activity with one parcelable extra under key, e.g. an Album under "album" for
 * AlbumActivity.
 */
package jn.app.mp3allinonepro.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Opens a screen with one parcelable extra.
 */
public class Navigate {

    public static void to(Context context, Class<?> target, String key, Parcelable value) {
        context.startActivity(new Intent(context, target).putExtra(key, value));
    }
}
