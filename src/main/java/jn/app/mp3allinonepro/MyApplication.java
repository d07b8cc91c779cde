package jn.app.mp3allinonepro;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.Random;

/**
 * The application: the folders the tools write to, made at start, and small shared dialogs.
 */
public class MyApplication extends Application {

    public static final String TAG = "Mp3AllInOnePro";
    public static String MERGED_AUDIO_PATH;
    public static String TEMP_AUDIO_MERGED_PATH;
    public static String MIXED_AUDIO_PATH;
    public static String TEMP_AUDIO_PATH;
    public static String TRIMMED_AUDIO_PATH;
    public static String RECORDED_AUDIO_PATH;

    @Override
    public void onCreate() {
        super.onCreate();
        String creation = Environment.getExternalStorageDirectory() + File.separator + "mp3allinonepro/MyCreation/";
        MERGED_AUDIO_PATH = creation + "MergedSong";
        TEMP_AUDIO_MERGED_PATH = MERGED_AUDIO_PATH + "/temp";
        MIXED_AUDIO_PATH = creation + "MixedSong";
        TEMP_AUDIO_PATH = MIXED_AUDIO_PATH + "/temp";
        TRIMMED_AUDIO_PATH = creation + "TrimmedSong";
        RECORDED_AUDIO_PATH = creation + "RecordedSong";
        for (String path : new String[]{TEMP_AUDIO_MERGED_PATH, TEMP_AUDIO_PATH, TRIMMED_AUDIO_PATH, RECORDED_AUDIO_PATH}) {
            new File(path).mkdirs();
        }
        PlayerController.context = this;
    }

    public static void ShowDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    /**
     * A small random count of songs, from 2 to 5.
     */
    public static int GetLocalRandomNumber() {
        return 2 + new Random().nextInt(4);
    }
}
