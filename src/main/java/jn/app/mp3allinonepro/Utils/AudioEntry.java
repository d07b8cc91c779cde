package jn.app.mp3allinonepro.Utils;

/**
 * One song taken into a merge or mix. fileUrl starts as the source path and is switched to the
 * decoded raw PCM file by the decode step.
 */
public class AudioEntry {

    /** MediaStore id of the song. */
    public long id;
    public String album;
    public String artist;
    /** Duration in milliseconds. */
    public long duration;
    public String fileName;
    public String fileUrl;
    public String mime;
}
