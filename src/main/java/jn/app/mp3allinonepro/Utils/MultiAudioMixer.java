package jn.app.mp3allinonepro.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Mixes raw 16-bit little-endian PCM files by summing their samples, clipped to the 16-bit
 * range. A file that has ended contributes silence, so the mix is as long as the longest file.
 */
public class MultiAudioMixer {

    /** onMixError type: a file could not be read, or the listener failed to take a chunk. */
    public static final int ERROR_IO = 1;

    private static final int CHUNK_SIZE = 4096;

    private OnAudioMixListener onAudioMixListener;

    /** Receives the mixed stream chunk by chunk, then exactly one of complete or error. */
    public interface OnAudioMixListener {
        void onMixing(byte[] mixBytes) throws IOException;

        void onMixError(int errorType);

        void onMixComplete();
    }

    private MultiAudioMixer() {
    }

    public static MultiAudioMixer createAudioMixer() {
        return new MultiAudioMixer();
    }

    public void setOnAudioMixListener(OnAudioMixListener listener) {
        onAudioMixListener = listener;
    }

    /**
     * Mixes the files on the calling thread. Nothing is thrown: an IOException (for example a
     * missing file) ends the mix with onMixError(ERROR_IO).
     */
    public void mixAudios(File[] rawAudioFiles) {
        FileInputStream[] inputs = new FileInputStream[rawAudioFiles.length];
        try {
            for (int i = 0; i < rawAudioFiles.length; i++) {
                inputs[i] = new FileInputStream(rawAudioFiles[i]);
            }
            byte[][] chunks = new byte[rawAudioFiles.length][CHUNK_SIZE];
            int[] lengths = new int[rawAudioFiles.length];
            while (true) {
                int mixLength = 0;
                for (int i = 0; i < inputs.length; i++) {
                    lengths[i] = readFully(inputs[i], chunks[i]);
                    mixLength = Math.max(mixLength, lengths[i]);
                }
                if (mixLength == 0) {
                    break;
                }
                byte[] mixBytes = new byte[mixLength];
                for (int pos = 0; pos < mixLength; pos += 2) {
                    int sum = 0;
                    for (int i = 0; i < inputs.length; i++) {
                        int low = pos < lengths[i] ? chunks[i][pos] & 0xFF : 0;
                        int high = pos + 1 < lengths[i] ? chunks[i][pos + 1] : 0;
                        sum += (high << 8) | low;
                    }
                    sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                    mixBytes[pos] = (byte) sum;
                    if (pos + 1 < mixLength) {
                        mixBytes[pos + 1] = (byte) (sum >> 8);
                    }
                }
                onAudioMixListener.onMixing(mixBytes);
            }
            onAudioMixListener.onMixComplete();
        } catch (IOException e) {
            e.printStackTrace();
            onAudioMixListener.onMixError(ERROR_IO);
        } finally {
            for (FileInputStream input : inputs) {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Fills buffer unless the stream ends first; returns the number of bytes read. */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int count = in.read(buffer, total, buffer.length - total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        return total;
    }
}
