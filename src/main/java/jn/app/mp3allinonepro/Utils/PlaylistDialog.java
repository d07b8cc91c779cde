package jn.app.mp3allinonepro.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Playlist;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.R;

/**
 * Dialogs that add songs to a playlist.
 */
public class PlaylistDialog {

    public static class AddToNormal {

        public static void alert(View view, Song song, String header) {
            alert(view, Collections.singletonList(song), header);
        }

        /**
         * Lists the playlists with a "new playlist" entry first; the chosen one gets the songs.
         */
        public static void alert(View view, final List<Song> songs, String header) {
            final Context context = view.getContext();
            final List<Playlist> playlists = Library.getPlaylists();
            String[] names = new String[playlists.size() + 1];
            names[0] = context.getString(R.string.new_playlist);
            for (int i = 0; i < playlists.size(); i++) {
                names[i + 1] = playlists.get(i).getPlaylistName();
            }
            new AlertDialog.Builder(context)
                    .setTitle(header)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                create(context, songs);
                            } else {
                                add(context, playlists.get(which - 1), songs);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }

        private static void create(final Context context, final List<Song> songs) {
            final EditText name = new EditText(context);
            name.setHint(R.string.playlist_name);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.new_playlist)
                    .setView(name)
                    .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = name.getText().toString().trim();
                            if (text.isEmpty()) {
                                Toast.makeText(context, R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            add(context, Library.createPlaylist(context, text), songs);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }

        private static void add(Context context, Playlist playlist, List<Song> songs) {
            Library.addPlaylistEntries(context, playlist, songs);
            Toast.makeText(context, context.getString(R.string.added_to_playlist, playlist.getPlaylistName()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
