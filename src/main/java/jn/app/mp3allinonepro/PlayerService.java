package jn.app.mp3allinonepro;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

import jn.app.mp3allinonepro.Model.Song;

/**
 * Started service that holds the MediaPlayer and plays the queue of PlayerController.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener {

    private MediaPlayer player;
    private boolean prepared;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnCompletionListener(this);
        PlayerController.service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        play(PlayerController.getNowPlaying());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void play(Song song) {
        prepared = false;
        player.reset();
        if (song != null) {
            try {
                player.setDataSource(song.getLocation());
                player.prepare();
                player.start();
                prepared = true;
            } catch (IOException | RuntimeException e) {
                Log.e(MyApplication.TAG, "Can't play " + song.getLocation(), e);
            }
        }
        PlayerController.notifyUpdate();
    }

    boolean isPrepared() {
        return prepared;
    }

    boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    void resume() {
        player.start();
        PlayerController.notifyUpdate();
    }

    void pause() {
        if (isPlaying()) {
            player.pause();
        }
        PlayerController.notifyUpdate();
    }

    /**
     * Stops playback and the service.
     */
    void quit() {
        stopSelf();
        onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        PlayerController.skip();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
            PlayerController.service = null;
            PlayerController.notifyUpdate();
        }
        super.onDestroy();
    }
}
