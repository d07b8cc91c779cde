package jn.app.mp3allinonepro;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jn.app.mp3allinonepro.Model.Song;

/**
 * The play queue and the commands for the player service; listeners are told of every change.
 */
public class PlayerController {

    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * The application, set when it starts; it starts the service.
     */
    static Context context;
    static PlayerService service;
    private static final List<Song> queue = new ArrayList<>();
    private static int queuePosition;
    private static final List<UpdateListener> updateListeners = new ArrayList<>();

    public static void registerUpdateListener(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public static void unregisterUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    static void notifyUpdate() {
        for (UpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate();
        }
    }

    /**
     * Replaces the queue with a copy of songs; position is the song begin plays.
     */
    public static void setQueue(List<Song> songs, int position) {
        queue.clear();
        queue.addAll(songs);
        queuePosition = position;
        notifyUpdate();
    }

    public static List<Song> getQueue() {
        return Collections.unmodifiableList(queue);
    }

    /**
     * Plays the song at the queue position, starting the service first when it isn't running.
     */
    public static void begin() {
        if (service != null) {
            service.play(getNowPlaying());
        } else {
            context.startService(new Intent(context, PlayerService.class));
        }
    }

    public static void togglePlay() {
        if (isPlaying()) {
            pause();
        } else if (service != null && service.isPrepared()) {
            service.resume();
        } else {
            begin();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static void stop() {
        if (service != null) {
            service.quit();
        }
    }

    /**
     * Moves to the next song of the queue, or stops after the last one.
     */
    static void skip() {
        if (queuePosition + 1 < queue.size()) {
            queuePosition++;
            begin();
        } else {
            stop();
        }
    }

    public static void queueNext(Song song) {
        queueNext(Collections.singletonList(song));
    }

    /**
     * Puts the songs right after the one playing.
     */
    public static void queueNext(List<Song> songs) {
        queue.addAll(queue.isEmpty() ? 0 : Math.max(0, queuePosition + 1), songs);
        notifyUpdate();
    }

    public static void queueLast(Song song) {
        queueLast(Collections.singletonList(song));
    }

    public static void queueLast(List<Song> songs) {
        queue.addAll(songs);
        notifyUpdate();
    }

    public static Song getNowPlaying() {
        return queuePosition >= 0 && queuePosition < queue.size() ? queue.get(queuePosition) : null;
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static boolean isServiceStarted() {
        return service != null;
    }
}
