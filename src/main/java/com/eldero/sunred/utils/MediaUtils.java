/*
 * Plays one audio clip at a time through a single shared MediaPlayer and animates a voice icon
 * while it plays. startMusic resets and reuses the player and prepares it asynchronously;
 * playback, isPlay and the icon animation start only when preparation finishes. When a clip
 * completes or setDataSource fails, stopMusic runs, restores the static icon and stops the player.
 */
package com.eldero.sunred.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.eldero.sunred.R;

import java.io.IOException;

public class MediaUtils {
    private static MediaPlayer mediaPlayer;
    private static AnimationDrawable voiceAnimation;
    public static boolean isPlay = false;

    /**
     * 开始播放音乐
     *
     * @param fileName 播放的音频url
     */
    public static void startMusic(final ImageView imageView, String fileName) {
        try {
            // Reset media player
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset puts the player back in the idle state that setDataSource requires, so a clip
            // still playing from an earlier call is dropped.
            mediaPlayer.reset();
            // Set resource for player

            mediaPlayer.setDataSource(fileName);
            // Stop playing looping of current song
            mediaPlayer.setLooping(false);

            // Prepare Player asynchronously
            mediaPlayer.prepareAsync();
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {// 通过异步的方式装载媒体资源
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start(); // 开始播放
                            isPlay = true;
                            if (imageView != null) {
                                imageView.setImageResource(R.drawable.voice_from_icon);
                                // The image is cast to AnimationDrawable, so voice_from_icon must
                                // be an animation list; it is kept in a static field so that
                                // stopMusic can stop it later.
                                voiceAnimation = (AnimationDrawable) imageView
                                        .getDrawable();

                                if (voiceAnimation != null) {
                                    voiceAnimation.start();
                                }
                            }

                        }
                    });

            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            isPlay = false;
                            stopMusic(imageView);
                        }
                    });
        } catch (IOException e) {
            stopMusic(imageView);
        }
    }

    /**
     * 结束播放音乐
     *
     * @param imageView 语音图标,恢复为静态图标
     */
    public static void stopMusic(ImageView imageView) {

        isPlay = false;
        // voiceAnimation holds whichever animation started last, so stopping it is not tied to the
        // imageView passed in: a different view gets its icon reset while the last animated view
        // is stopped.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (imageView != null) {

            imageView.setImageResource(R.mipmap.icon_voice);

        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
}
