/*
 * One shared player serves the whole app. Each playMedia first releases whatever was playing, then
 * prepares the new file asynchronously and starts it once ready, so only one video plays at a
 * time. Failures are logged and leave no player behind.
 */
package com.eldero.sunred.camera;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.eldero.sunred.utils.CsUtil;

/**
 * One media player for the app: playMedia plays a video file on a surface from its start, looping,
 * and stopMedia stops and releases it.
 */
public class MediaPlayerManager {
    private static MediaPlayerManager instance;
    private MediaPlayer player;

    private MediaPlayerManager() {
    }

    /**
     * The context is unused. synchronized keeps two threads from each creating an instance.
     */
    public static synchronized MediaPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public void playMedia(Surface surface, String path) {
        // Releasing the previous player first means a new call simply replaces the old video.
        stopMedia();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setSurface(surface);
            player.setLooping(true);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync returns before the player is ready, so playback has to wait for
                    // this callback.
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            CsUtil.e("playMedia " + path + " " + e);
            // This releases the half-built player, so player is null again after any failure.
            stopMedia();
        }
    }

    public void stopMedia() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in states that don't allow it, such as while
                // still preparing. Catching it lets release still run.
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
