/*
 * Callback reporting which song in a list was clicked and where.
 */
package jn.app.mp3allinonepro.interfaces;

import jn.app.mp3allinonepro.Model.Song;

public interface SongClickInteface {
    void onSongListitemClicked(Song song, int position);

}
