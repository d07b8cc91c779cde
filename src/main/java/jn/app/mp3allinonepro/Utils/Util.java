package jn.app.mp3allinonepro.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import jn.app.mp3allinonepro.Model.Song;

/**
 * Album art read from the audio file's own tags.
 */
public class Util {

    /**
     * The picture embedded in the file at this path, or null when it has none.
     */
    public static Bitmap fetchAlbumArt(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static Bitmap fetchFullArt(Song song) {
        return fetchAlbumArt(song.getLocation());
    }
}
