/*
 * Value object for one album, built by Library from the songs sharing an album id. It is passed
 * between screens as a Parcelable. toString gives the name, which HeterogeneousAdapter uses for
 * the fast-scroll label.
 */
package jn.app.mp3allinonepro.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album of the library, gathered from its songs.
 */
public class Album implements Parcelable {

    private long albumId;
    private String albumName;
    private String artistName;
    private int year;
    /**
     * Number of the library's songs with this album id at scan time.
     */
    private int noofsongs;

    public Album(long albumId, String albumName, String artistName, int year, int noofsongs) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.year = year;
        this.noofsongs = noofsongs;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getYear() {
        return year;
    }

    public int getNoofsongs() {
        return noofsongs;
    }

    @Override
    public String toString() {
        return albumName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in createFromParcel, because Parcel values are
        // read back by position.
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(year);
        dest.writeInt(noofsongs);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in write order: id, album
            // name, artist name, year, count.
            return new Album(in.readLong(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
