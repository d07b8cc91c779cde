package jn.app.mp3allinonepro.Sections;

import jn.app.mp3allinonepro.Model.Playlist;

/**
 * A playlist whose songs follow rules instead of being picked; its rows get the smart playlist
 * menus.
 */
public class AutoPlaylist extends Playlist {

    public AutoPlaylist(long playlistId, String playlistName) {
        super(playlistId, playlistName);
    }
}
