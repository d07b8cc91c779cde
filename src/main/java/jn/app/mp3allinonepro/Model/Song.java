package jn.app.mp3allinonepro.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio file of the device's MediaStore; its name is what toString shows.
 */
public class Song implements Parcelable {

    private long songId;
    private String songName;
    private String artistName;
    private String albumName;
    private long artistId;
    private long albumId;
    private long songDuration;
    private String location;
    private int year;

    public Song(long songId, String songName, String artistName, String albumName, long artistId,
                long albumId, long songDuration, String location, int year) {
        this.songId = songId;
        this.songName = songName;
        this.artistName = artistName;
        this.albumName = albumName;
        this.artistId = artistId;
        this.albumId = albumId;
        this.songDuration = songDuration;
        this.location = location;
        this.year = year;
    }

    protected Song(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readLong(),
                in.readLong(), in.readLong(), in.readString(), in.readInt());
    }

    public long getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getSongDuration() {
        return songDuration;
    }

    public String getLocation() {
        return location;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        return songName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(songId);
        dest.writeString(songName);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeLong(artistId);
        dest.writeLong(albumId);
        dest.writeLong(songDuration);
        dest.writeString(location);
        dest.writeInt(year);
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
