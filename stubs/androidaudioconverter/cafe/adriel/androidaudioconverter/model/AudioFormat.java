// Stand-in for the AndroidAudioConverter library (cafe.adriel.androidaudioconverter, FFmpeg-based),
// used because that library isn't served here. It does no transcoding.
package cafe.adriel.androidaudioconverter.model;

/** Target formats; getFormat() is the file extension. */
public enum AudioFormat {
    AAC,
    MP3,
    M4A,
    WMA,
    WAV,
    FLAC;

    public String getFormat() {
        return name().toLowerCase();
    }
}
