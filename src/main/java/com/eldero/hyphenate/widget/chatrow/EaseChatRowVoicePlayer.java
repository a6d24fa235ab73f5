/*
 * Holds at most one MediaPlayer, which play creates and stop releases, so starting a message first
 * ends the one before it. playingId records which message the held player belongs to. play
 * compares against it so that a second tap on the same message stops it, and stop clears both
 * fields.
 */
package com.eldero.hyphenate.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.IOException;

/**
 * Plays one voice message at a time, for the whole app.
 */
public class EaseChatRowVoicePlayer {

    private static EaseChatRowVoicePlayer instance;

    private MediaPlayer mediaPlayer;
    private String playingId;

    private EaseChatRowVoicePlayer() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context is not
     * kept.
     */
    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EaseChatRowVoicePlayer();
        }
        return instance;
    }

    public boolean isPlaying() {
        // True from play's start until stop runs, including the stop triggered by completion.
        return mediaPlayer != null;
    }

    /**
     * Plays the voice message; playing the one already playing stops it instead.
     */
    public void play(EMMessage message) {
        // Compared before stop, because stop clears playingId.
        boolean same = message.getMsgId().equals(playingId);
        stop();
        if (same) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
            // A source that cannot be opened releases the player and leaves nothing playing.
            player.prepare();
        } catch (IOException e) {
            player.release();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer = player;
        playingId = message.getMsgId();
        player.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingId = null;
    }
}
