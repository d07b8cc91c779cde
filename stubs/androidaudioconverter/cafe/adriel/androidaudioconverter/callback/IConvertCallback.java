// Stand-in for the AndroidAudioConverter library (cafe.adriel.androidaudioconverter, FFmpeg-based),
// used because that library isn't served here. It does no transcoding.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/** Result of a conversion, delivered on the main thread. */
public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
