package jn.app.mp3allinonepro.Utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes a raw 16-bit PCM file (44100 Hz stereo) to AAC LC with MediaCodec, writing an ADTS
 * stream: every encoded frame is preceded by a 7-byte ADTS header.
 */
public class AudioEncoder {

    private static final String MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BIT_RATE = 128000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * CHANNELS * 2;
    private static final long TIMEOUT_US = 10000;

    private final String rawPcmPath;

    private AudioEncoder(String rawPcmPath) {
        this.rawPcmPath = rawPcmPath;
    }

    public static AudioEncoder createAacEncoder(String rawPcmPath) {
        return new AudioEncoder(rawPcmPath);
    }

    /**
     * Encodes the raw file into outPath. Errors are not thrown: they are logged and the partial
     * output is deleted, so outPath does not exist after a failure (for example a null or missing
     * input).
     */
    @SuppressWarnings("deprecation")
    public void encodeToFile(String outPath) {
        MediaCodec codec = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            if (rawPcmPath == null) {
                throw new IOException("No raw audio file to encode");
            }
            fis = new FileInputStream(rawPcmPath);
            MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            fos = new FileOutputStream(outPath);

            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] readBuffer = new byte[0];
            long bytesFed = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inIndex];
                        buffer.clear();
                        if (readBuffer.length < buffer.remaining()) {
                            readBuffer = new byte[buffer.remaining()];
                        }
                        int size = fis.read(readBuffer, 0, buffer.remaining());
                        long timeUs = bytesFed * 1000000L / BYTES_PER_SECOND;
                        if (size <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(readBuffer, 0, size);
                            codec.queueInputBuffer(inIndex, 0, size, timeUs, 0);
                            bytesFed += size;
                        }
                    }
                }

                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (!config && info.size > 0) {
                        byte[] frame = new byte[info.size + 7];
                        addAdtsHeader(frame, frame.length);
                        ByteBuffer buffer = outputBuffers[outIndex];
                        buffer.position(info.offset);
                        buffer.get(frame, 7, info.size);
                        fos.write(frame);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
            }
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // MediaCodec reports its failures as IllegalStateException / CodecException.
            e.printStackTrace();
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    // not started
                }
                codec.release();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!ok && fos != null) {
                new File(outPath).delete();
            }
        }
    }

    /** Writes an ADTS header (MPEG-4, AAC LC, 44100 Hz, 2 channels, no CRC) for a frame. */
    private static void addAdtsHeader(byte[] packet, int packetLen) {
        int profile = 2;  // AAC LC
        int freqIdx = 4;  // 44100 Hz
        int chanCfg = 2;  // stereo
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
