/*
 * Value object for one artist with album and song counts, built by Library and passed to
 * ArtistActivity as a Parcelable. toString gives the name used for fast-scroll labels.
 */
package jn.app.mp3allinonepro.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist of the library with the number of its albums and songs.
 */
public class Artist implements Parcelable {

    private long artistId;
    private String artistName;
    /**
     * Number of distinct album ids among the artist's songs at scan time.
     */
    private int noofalbums;
    private int noofsongs;

    public Artist(long artistId, String artistName, int noofalbums, int noofsongs) {
        this.artistId = artistId;
        this.artistName = artistName;
        this.noofalbums = noofalbums;
        this.noofsongs = noofsongs;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoofalbums() {
        return noofalbums;
    }

    public int getNoofsongs() {
        return noofsongs;
    }

    @Override
    public String toString() {
        return artistName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order createFromParcel reads: id, name, album count, song count.
        dest.writeLong(artistId);
        dest.writeString(artistName);
        dest.writeInt(noofalbums);
        dest.writeInt(noofsongs);
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order.
            return new Artist(in.readLong(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
