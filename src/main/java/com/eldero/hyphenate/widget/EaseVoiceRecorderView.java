/*
 * Shows a recording overlay and drives a voice recording from the touches of a press-to-talk
 * button. The constructor gives EaseVoiceRecorder a main-looper Handler, and each message it sends
 * picks the mic frame micImages[msg.what]. A touch goes down into startRecording and moves only
 * change the hint. On up, the recording is either discarded or stopped, and the length it returns
 * decides between the callback and a toast. The overlay is visible from a successful start until
 * the touch ends.
 */
package com.eldero.hyphenate.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.hyphenate.model.EaseVoiceRecorder;
import com.eldero.hyphenate.widget.chatrow.EaseChatRowVoicePlayer;
import com.eldero.sunred.R;
import com.eldero.sunred.utils.FileUtils;

/**
 * The overlay shown while a voice message is recorded: a microphone whose image follows the sound
 * level, and a hint. It drives the recording from the touches of the press-to-talk button.
 */
public class EaseVoiceRecorderView extends RelativeLayout {

    public interface EaseVoiceRecorderCallback {
        /**
         * @param voiceFilePath   the recorded file
         * @param voiceTimeLength its length in seconds
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    /**
     * Fourteen frames, indexed 0 to 13, so the recorder's message what values must stay in that
     * range.
     */
    private static final int[] micImages = {R.drawable.ease_record_animate_01, R.drawable.ease_record_animate_02,
            R.drawable.ease_record_animate_03, R.drawable.ease_record_animate_04, R.drawable.ease_record_animate_05,
            R.drawable.ease_record_animate_06, R.drawable.ease_record_animate_07, R.drawable.ease_record_animate_08,
            R.drawable.ease_record_animate_09, R.drawable.ease_record_animate_10, R.drawable.ease_record_animate_11,
            R.drawable.ease_record_animate_12, R.drawable.ease_record_animate_13, R.drawable.ease_record_animate_14};

    private final ImageView micImage;
    private final TextView recordingHint;
    private final EaseVoiceRecorder voiceRecorder;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_voice_recorder, this);
        micImage = findViewById(R.id.ease_recorder_mic);
        recordingHint = findViewById(R.id.ease_recorder_hint);
        // The Handler is bound to the main looper, so the image change runs on the UI thread
        // whatever thread the recorder posts from.
        voiceRecorder = new EaseVoiceRecorder(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                micImage.setImageResource(micImages[msg.what]);
            }
        });
        // Hidden until a recording starts.
        setVisibility(View.GONE);
    }

    /**
     * Down starts recording (stopping any voice playing); moving above the button turns the hint
     * to "release to cancel"; up above the button throws the recording away, up on it hands the
     * file to the callback, or tells why not (no microphone permission, too short).
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any voice message that is playing is stopped before the microphone opens, so
                // playback and recording do not overlap.
                EaseChatRowVoicePlayer voicePlayer = EaseChatRowVoicePlayer.getInstance(getContext());
                if (voicePlayer.isPlaying()) {
                    voicePlayer.stop();
                }
                // The button stays drawn as pressed until ACTION_UP clears it.
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above the top edge of the touched view.
                recordingHint.setText(event.getY() < 0 ? R.string.release_to_cancel : R.string.move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Releasing above the button drops the file, and the callback is not called.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    setVisibility(View.GONE);
                    // stopRecoding's return value picks the outcome: 401 is taken as a missing
                    // microphone permission, any other positive value is passed on as seconds, and
                    // zero or less counts as too short.
                    int length = voiceRecorder.stopRecoding();
                    if (length == 401) {
                        toast(R.string.Recording_without_permission);
                    } else if (length > 0) {
                        // With a null callback the recording is still stopped; the file is just
                        // not handed on.
                        if (recorderCallback != null) {
                            recorderCallback.onVoiceRecordComplete(voiceRecorder.getVoiceFilePath(), length);
                        }
                    } else {
                        toast(R.string.The_recording_time_is_too_short);
                    }
                }
                return true;
            // Any other action, such as a cancel, throws the recording away and returns false.
            default:
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        // Without external storage no recording starts and the overlay stays hidden.
        if (!FileUtils.isSDCardExist()) {
            toast(R.string.Send_voice_need_sdcard_support);
            return;
        }
        // The overlay is shown before starting, so a failure inside startRecording can hide it
        // again in the catch.
        try {
            setVisibility(View.VISIBLE);
            recordingHint.setText(R.string.move_up_to_cancel);
            voiceRecorder.startRecording(getContext());
        } catch (Exception e) {
            // On failure the partial recording is dropped and the overlay hidden before the user
            // is told.
            setVisibility(View.GONE);
            voiceRecorder.discardRecording();
            toast(R.string.recoding_fail);
        }
    }

    /**
     * Shared by the cancel gesture and the default branch of the touch handler.
     */
    private void discardRecording() {
        voiceRecorder.discardRecording();
        setVisibility(View.GONE);
    }

    private void toast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
