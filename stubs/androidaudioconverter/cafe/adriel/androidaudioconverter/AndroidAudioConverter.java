// Stand-in for the AndroidAudioConverter library (cafe.adriel.androidaudioconverter, FFmpeg-based),
// used because that library isn't served here. It does no transcoding.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

/**
 * Builder for one conversion. This stand-in copies the input's bytes to a file beside it with
 * the format's extension (same base name) and reports the result on the main thread.
 */
public class AndroidAudioConverter {

    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /** The context is not needed by this stand-in. */
    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Writes the output file on the calling thread, then posts onSuccess(output) to the main
     * looper, or onFailure(e) when the input is missing or can't be read or written.
     */
    public void convert() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            if (audioFile == null || !audioFile.isFile() || !audioFile.canRead()) {
                throw new IOException("Can't read the file: " + audioFile);
            }
            final File convertedFile = getConvertedFile(audioFile, format);
            if (!convertedFile.equals(audioFile)) {
                copy(audioFile, convertedFile);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(convertedFile);
                }
            });
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    private static File getConvertedFile(File original, AudioFormat format) {
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        return new File(original.getParentFile(), baseName + "." + format.getFormat());
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
