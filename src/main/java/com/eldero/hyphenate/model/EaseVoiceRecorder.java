package com.eldero.hyphenate.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message into an AMR file in the chat voice folder. While recording it sends its
 * handler the sound level, 0 (quiet) to 13 (loud), as msg.what every 100 ms.
 */
public class EaseVoiceRecorder {

    private final Handler handler;
    private MediaRecorder recorder;
    private boolean isRecording;
    private long startTime;
    private File file;

    public EaseVoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a new recording, dropping one still running, and answers the path of its file.
     */
    public synchronized String startRecording(Context appContext) throws IOException {
        // Discarding first releases any recorder still held, so two starts never leave two
        // MediaRecorders open on the microphone.
        discardRecording();
        // The file is named by the current time in milliseconds, so recordings started in
        // different milliseconds get different files.
        file = new File(PathUtil.getInstance().getVoicePath(), System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(64);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        isRecording = true;
        startTime = System.currentTimeMillis();
        // Polls until sendLevel sees isRecording false. sendLevel takes the same lock as
        // release(), so it never reads a released recorder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (sendLevel()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    private synchronized boolean sendLevel() {
        if (!isRecording) {
            return false;
        }
        // getMaxAmplitude answers 0 to 32767 (0x7FFF), and this scales it to 0 to 13. For example,
        // 16384 * 13 / 32767 = 6.
        handler.sendEmptyMessage(recorder.getMaxAmplitude() * 13 / 0x7FFF);
        return true;
    }

    /**
     * Stops the recording and deletes its file.
     */
    public synchronized void discardRecording() {
        if (recorder != null) {
            release();
            file.delete();
        }
    }

    /**
     * Stops the recording and answers its length in whole seconds (0 when under a second), or 401
     * when nothing was written, which means the microphone was not allowed.
     */
    public synchronized int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        release();
        // An absent or empty file after stop means no audio reached it. The caller reads 401 as
        // the microphone being refused.
        if (!file.exists() || file.length() == 0) {
            file.delete();
            return 401;
        }
        // Truncated to whole seconds: 1999 ms gives 1.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * Callers hold the lock. isRecording goes false first, so the level thread stops at its next
     * poll.
     */
    private void release() {
        isRecording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop fails when no audio was captured; the file check tells the caller
        }
        recorder.release();
        recorder = null;
    }

    public synchronized boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return file.getAbsolutePath();
    }
}
