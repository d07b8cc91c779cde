/*
 * Id and name of one MediaStore genre, read by Library; toString gives the name for labels.
 */
package jn.app.mp3allinonepro.Model;

/**
 * A genre of the device's MediaStore.
 */
public class Genre {

    private long genreId;
    private String genreName;

    public Genre(long genreId, String genreName) {
        this.genreId = genreId;
        this.genreName = genreName;
    }

    public String getGenreName() {
        return genreName;
    }

    @Override
    public String toString() {
        return genreName;
    }
}
