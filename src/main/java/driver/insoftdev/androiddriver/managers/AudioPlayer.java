/*
 * Plays a raw sound resource through a fresh MediaPlayer for each play call and releases the
 * player when playback completes or stop is called. playSound is the static shortcut and keeps the
 * newest player referenced in lastSound.
 */
package driver.insoftdev.androiddriver.managers;

import android.media.MediaPlayer;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

/**
 * Plays a raw sound resource (e.g. R.raw.busy) with MediaPlayer.
 */
public class AudioPlayer {
    private static AudioPlayer lastSound;
    private final int soundResource;
    private MediaPlayer player;

    public AudioPlayer(int soundResource) {
        this.soundResource = soundResource;
    }

    public void play() {
        // Releases any player left from an earlier play on this instance before creating a new
        // one.
        stop();
        player = MediaPlayer.create(AppSettings.getDefaultContext(), soundResource);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        if (player == null) return;
        player.setOnCompletionListener(mp -> stop());
        player.start();
    }

    public void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (IllegalStateException ignored) { }
        player.release();
        player = null;
    }

    public static void playSound(int soundResource) {
        lastSound = new AudioPlayer(soundResource);
        lastSound.play();
    }
}
