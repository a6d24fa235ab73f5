/*
 * Handles badge-update intents on the IntentService worker thread. Each intent sets the launcher
 * icon badge to the count in its badgeCount extra and replaces the last generic new-message
 * notification with a fresh one. On Android O and later, a notification channel is set up before
 * each notification is built, because notifications there must name a channel.
 */
package com.eldero.sunred.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eldero.sunred.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeIntentService extends IntentService {

    private NotificationManager mNotificationManager;//消息通知
    /**
     * Advanced once per handled intent, so each notification is posted under a new id.
     */
    private int notificationId = 0;//消息通知id
    private static final String NOTIFICATION_CHANNEL = "3333";// 渠道ID
    private static final String NOTIFICATION_NAME = "com.eldero.sunred";// 渠道名称

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // If the extra is missing, the badge count is 0.
        int badgeCount = intent.getIntExtra("badgeCount", 0);// 未读条数

        // This removes the notification this instance posted last, then posts the next one under a
        // new id. For example, with id 2 showing, notification 2 is cancelled and 3 is posted.
        mNotificationManager.cancel(notificationId);
        notificationId = notificationId + 1;
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle("消息提醒")
                .setContentText("您有新消息!");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel();
            builder.setChannelId(NOTIFICATION_CHANNEL);
        }

        Notification notification = builder.build();
        ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
        mNotificationManager.notify(notificationId, notification);
    }

    //创建通道
    private void setupNotificationChannel() {
        // Creating a channel with an id that already exists does not add a second channel, so
        // calling this on every intent is harmless.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
                NOTIFICATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channel);
    }

}
