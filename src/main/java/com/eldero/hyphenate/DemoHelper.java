package com.eldero.hyphenate;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.eldero.hyphenate.model.EaseAtMessageHelper;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Sets the chat client up at application start and owns the notifier that rings for new messages.
 */
public class DemoHelper {

    /**
     * One per process. getInstance is synchronized so concurrent first calls share it.
     */
    private static DemoHelper instance;

    private Context appContext;
    private final Notifier notifier = new Notifier();
    /**
     * Registered once in init and kept for the helper's whole life, so @-mentions are parsed
     * whatever screen is showing.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            EaseAtMessageHelper.get().parseMessages(messages);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Called once by the application: starts the chat client and notes the @-mentions of every
     * message that arrives, whichever screen is open.
     */
    public void init(Context context) {
        // The application context keeps no Activity alive. init must run before any Notifier call,
        // which reads appContext.
        appContext = context.getApplicationContext();
        // The client must be initialised before chatManager is used.
        EMClient.getInstance().init(appContext);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * Rings and vibrates for new messages.
     */
    public class Notifier {

        /**
         * Starts at 0, so the first call always notifies.
         */
        private long lastNotifyTime;

        /**
         * Vibrates, and plays the notification sound unless the phone is silenced or on vibrate.
         * TalkActivity calls it once per arriving message, so a burst of messages within a second
         * rings once.
         */
        public void vibrateAndPlayTone(EMMessage message) {
            long now = System.currentTimeMillis();
            // Calls within 1000 ms of the last notification are dropped, vibration included.
            if (now - lastNotifyTime < 1000) {
                return;
            }
            lastNotifyTime = now;
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Pattern: wait 0 ms, buzz 180, pause 80, buzz 120. -1 plays it once without
                // repeating.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            // Vibration above happens in every ringer mode. The tone plays only in normal mode.
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }
    }
}
