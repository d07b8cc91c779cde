/*
 * Holds the music library in static lists filled from MediaStore queries and keeps them sorted by
 * choices saved in preferences. Scans clear and refill each list in place, then call every
 * registered listener, so adapters on these lists only need notifyDataSetChanged. Albums and
 * artists are not queried but derived from the song list, so readSongs must run before
 * readAlbumsAndArtists. Playlist edits write through the ContentResolver and then notify. Playlist
 * members are matched back to songs by id.
 */
package jn.app.mp3allinonepro.Model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jn.app.mp3allinonepro.Utils.Prefs;

/**
 * The music library read from the device's MediaStore. The lists keep their instances, so a
 * section built on one of them sees every rescan; listeners are told after each scan.
 */
public class Library {

    private static final List<Song> songLib = new ArrayList<>();
    private static final List<Album> albumLib = new ArrayList<>();
    private static final List<Artist> artistLib = new ArrayList<>();
    private static final List<Genre> genreLib = new ArrayList<>();
    private static final List<Playlist> playlistLib = new ArrayList<>();
    /**
     * Listeners in registration order; each appears at most once because addRefreshListener skips
     * any already present by equals.
     */
    private static final List<LibraryRefreshListener> listeners = new ArrayList<>();

    public interface LibraryRefreshListener {
        void onLibraryRefreshed();
    }

    public static void addRefreshListener(LibraryRefreshListener listener) {
        // Keeps a listener added twice, e.g. by repeated onResume calls, from being called twice
        // per scan.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeRefreshListener(LibraryRefreshListener listener) {
        listeners.remove(listener);
    }

    private static void notifyRefresh() {
        // Iterates a copy, so a listener may add or remove listeners, itself included, while being
        // notified.
        for (LibraryRefreshListener listener : new ArrayList<>(listeners)) {
            listener.onLibraryRefreshed();
        }
    }

    public static List<Song> getSongs() {
        return songLib;
    }

    public static List<Album> getAlbums() {
        return albumLib;
    }

    public static List<Artist> getArtists() {
        return artistLib;
    }

    public static List<Genre> getGenres() {
        return genreLib;
    }

    public static List<Playlist> getPlaylists() {
        return playlistLib;
    }

    /**
     * Reads songs, albums, artists, genres and playlists again, each sorted as last chosen.
     */
    public static void scanAll(Context context) {
        // Order matters: albums and artists are built from the songs just read. Each read sorts
        // its own list, and listeners hear a single notify at the end.
        readSongs(context);
        readAlbumsAndArtists(context);
        readGenres(context);
        readPlaylists(context);
        notifyRefresh();
    }

    /**
     * Refreshes only songs; albums, artists, genres and playlists keep their previous contents
     * until a full scan.
     */
    public static void scanOnlySongs(Context context) {
        readSongs(context);
        notifyRefresh();
    }

    /**
     * Re-sorts the songs already held by the saved choice without querying, then notifies.
     */
    public static void scanSortedSongs(Context context) {
        sortSongs(context);
        notifyRefresh();
    }

    public static void scanSortedAlbums(Context context) {
        sortAlbums(context);
        notifyRefresh();
    }

    public static void scanSortedArtists(Context context) {
        sortArtists(context);
        notifyRefresh();
    }

    private static void readSongs(Context context) {
        songLib.clear();
        // The column order fixes the indexes read below: 0 id, 1 title, 2 artist, 3 album, 4
        // artist id, 5 album id, 6 duration, 7 data path, 8 year.
        Cursor cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.YEAR},
                null, null, null);
        // A null cursor leaves the song list empty after the clear above.
        if (cur != null) {
            while (cur.moveToNext()) {
                songLib.add(new Song(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getString(3),
                        cur.getLong(4), cur.getLong(5), cur.getLong(6), cur.getString(7), cur.getInt(8)));
            }
            cur.close();
        }
        // Sorting here means every scan that reads songs leaves them in the chosen order.
        sortSongs(context);
    }

    /**
     * Gathers albums and artists from the songs, counting songs and distinct albums.
     */
    private static void readAlbumsAndArtists(Context context) {
        // LinkedHashMap keeps the groups in first-seen song order; the sorts at the end set the
        // final order.
        Map<Long, List<Song>> albums = new LinkedHashMap<>();
        Map<Long, List<Song>> artists = new LinkedHashMap<>();
        for (Song s : songLib) {
            if (!albums.containsKey(s.getAlbumId())) albums.put(s.getAlbumId(), new ArrayList<Song>());
            albums.get(s.getAlbumId()).add(s);
            if (!artists.containsKey(s.getArtistId())) artists.put(s.getArtistId(), new ArrayList<Song>());
            artists.get(s.getArtistId()).add(s);
        }
        albumLib.clear();
        for (List<Song> songs : albums.values()) {
            // An album's name, artist and year come from its first song in the sorted song list,
            // so an album with several artists takes that first song's artist.
            Song first = songs.get(0);
            albumLib.add(new Album(first.getAlbumId(), first.getAlbumName(), first.getArtistName(),
                    first.getYear(), songs.size()));
        }
        artistLib.clear();
        for (List<Song> songs : artists.values()) {
            // Collects distinct album ids by linear search; songs in albums 7, 7 and 9 give 2
            // albums and 3 songs.
            List<Long> albumIds = new ArrayList<>();
            for (Song s : songs) {
                if (!albumIds.contains(s.getAlbumId())) albumIds.add(s.getAlbumId());
            }
            artistLib.add(new Artist(songs.get(0).getArtistId(), songs.get(0).getArtistName(),
                    albumIds.size(), songs.size()));
        }
        sortAlbums(context);
        sortArtists(context);
    }

    private static void readGenres(Context context) {
        genreLib.clear();
        // Genres are ordered by name in the query and are not re-sorted afterwards.
        Cursor cur = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.NAME);
        if (cur != null) {
            while (cur.moveToNext()) {
                genreLib.add(new Genre(cur.getLong(0), cur.getString(1)));
            }
            cur.close();
        }
    }

    private static void readPlaylists(Context context) {
        playlistLib.clear();
        // Playlists are ordered by name in the query; each call rebuilds the list from scratch.
        Cursor cur = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
        if (cur != null) {
            while (cur.moveToNext()) {
                playlistLib.add(new Playlist(cur.getLong(0), cur.getString(1)));
            }
            cur.close();
        }
    }

    /**
     * Returns the saved sort key, or the default when none was stored.
     */
    private static String sorting(Context context, String key, String defaultValue) {
        SharedPreferences prefs = Prefs.getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    private static int compareNames(String a, String b) {
        // Null names count as empty strings, so they come first in ascending name order.
        return String.CASE_INSENSITIVE_ORDER.compare(a == null ? "" : a, b == null ? "" : b);
    }

    private static void sortSongs(Context context) {
        // Any unknown key falls to the A-Z branch. The key is read once per sort, not once per
        // comparison.
        final String type = sorting(context, "songsorting", "sort_a_z");
        Collections.sort(songLib, new Comparator<Song>() {
            @Override
            public int compare(Song a, Song b) {
                switch (type) {
                    case "sort_z_a":
                        return compareNames(b.getSongName(), a.getSongName());
                    case "sort_year":
                        // Newest year first; subtracting a from b gives descending order.
                        return b.getYear() - a.getYear();
                    case "sort_duration":
                        // Longest song first.
                        return Long.compare(b.getSongDuration(), a.getSongDuration());
                    case "sort_artist":
                        // Ties keep their previous relative order, because Collections.sort is
                        // stable.
                        return compareNames(a.getArtistName(), b.getArtistName());
                    case "sort_album":
                        return compareNames(a.getAlbumName(), b.getAlbumName());
                    default:
                        return compareNames(a.getSongName(), b.getSongName());
                }
            }
        });
    }

    private static void sortAlbums(Context context) {
        // Any unknown key falls to ascending album name.
        final String type = sorting(context, "albumsorting", "album_sort_a_z");
        Collections.sort(albumLib, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                switch (type) {
                    case "album_sort_z_a":
                        return compareNames(b.getAlbumName(), a.getAlbumName());
                    case "album_year":
                        return b.getYear() - a.getYear();
                    case "album_artist":
                        return compareNames(a.getArtistName(), b.getArtistName());
                    case "album_no_song":
                        // Albums with the most songs come first, e.g. 12 and 5 give 5 - 12 = -7,
                        // placing 12 before 5.
                        return b.getNoofsongs() - a.getNoofsongs();
                    default:
                        return compareNames(a.getAlbumName(), b.getAlbumName());
                }
            }
        });
    }

    private static void sortArtists(Context context) {
        // Any unknown key falls to ascending artist name.
        final String type = sorting(context, "artistsorting", "artist_sort_a_z");
        Collections.sort(artistLib, new Comparator<Artist>() {
            @Override
            public int compare(Artist a, Artist b) {
                switch (type) {
                    case "artist_sort_z_a":
                        return compareNames(b.getArtistName(), a.getArtistName());
                    case "artist_sort_no_song":
                        return b.getNoofsongs() - a.getNoofsongs();
                    case "artist_sort_no_album":
                        // Artists with the most distinct albums come first.
                        return b.getNoofalbums() - a.getNoofalbums();
                    default:
                        return compareNames(a.getArtistName(), b.getArtistName());
                }
            }
        });
    }

    /**
     * Position of the song with this id in the song list, or -1.
     */
    public static int findSongpostionLong(long songId) {
        // Linear scan of the sorted songs; the position stays valid only until the next sort or
        // scan.
        for (int i = 0; i < songLib.size(); i++) {
            if (songLib.get(i).getSongId() == songId) return i;
        }
        return -1;
    }

    public static Artist findArtistById(long artistId) {
        for (Artist artist : artistLib) {
            // Null when no artist with this id was found by the last scan.
            if (artist.getArtistId() == artistId) return artist;
        }
        return null;
    }

    public static Album findAlbumById(long albumId) {
        for (Album album : albumLib) {
            if (album.getAlbumId() == albumId) return album;
        }
        return null;
    }

    public static List<Song> getArtistSongEntries(Artist artist) {
        List<Song> songs = new ArrayList<>();
        // Filters by artist id and keeps the song list's current sort order.
        for (Song s : songLib) {
            if (s.getArtistId() == artist.getArtistId()) songs.add(s);
        }
        return songs;
    }

    public static List<Song> getAlbumEntries(Album album) {
        List<Song> songs = new ArrayList<>();
        // Filters by album id and keeps the song list's current sort order.
        for (Song s : songLib) {
            if (s.getAlbumId() == album.getAlbumId()) songs.add(s);
        }
        return songs;
    }

    /**
     * The playlist's songs in play order, as far as the library holds them.
     */
    public static List<Song> getPlaylistEntries(Context context, Playlist playlist) {
        List<Song> songs = new ArrayList<>();
        // Members are requested by PLAY_ORDER, so the result follows the playlist even though each
        // song is looked up in the song list.
        Cursor cur = context.getContentResolver().query(membersUri(playlist),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cur != null) {
            while (cur.moveToNext()) {
                int position = findSongpostionLong(cur.getLong(0));
                // Members whose song is not in songLib are dropped. Each lookup is a linear scan,
                // so the cost is members times songs.
                if (position >= 0) songs.add(songLib.get(position));
            }
            cur.close();
        }
        return songs;
    }

    private static Uri membersUri(Playlist playlist) {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getPlaylistId());
    }

    public static Playlist createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // Reloads so the new playlist is in playlistLib before listeners run.
        readPlaylists(context);
        notifyRefresh();
        // The new id is parsed from the last segment of the inserted row's URI, e.g. a URI ending
        // in /42 gives 42.
        return new Playlist(ContentUris.parseId(uri), name);
    }

    public static void addPlaylistEntries(Context context, Playlist playlist, List<Song> songs) {
        ContentResolver resolver = context.getContentResolver();
        // Numbering continues after the members the library still holds; with 3 held members, new
        // songs get play orders 4, 5 and 6.
        int order = getPlaylistEntries(context, playlist).size();
        for (Song s : songs) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, s.getSongId());
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
            resolver.insert(membersUri(playlist), values);
        }
        notifyRefresh();
    }

    public static void removePlaylistEntry(Context context, Playlist playlist, Song song) {
        // Deletes every member row for that song id, so a song added twice leaves the playlist
        // entirely.
        context.getContentResolver().delete(membersUri(playlist),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                new String[]{String.valueOf(song.getSongId())});
        notifyRefresh();
    }

    public static void removePlaylist(View view, Playlist playlist) {
        Context context = view.getContext();
        context.getContentResolver().delete(ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist.getPlaylistId()), null, null);
        // Reloaded before the notify so playlist tabs drop the deleted entry.
        readPlaylists(context);
        notifyRefresh();
        Toast.makeText(context, "Deleted " + playlist.getPlaylistName(), Toast.LENGTH_SHORT).show();
    }
}
