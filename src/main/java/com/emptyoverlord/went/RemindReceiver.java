/*
 * Posts the reminder that AppUtil.scheduleReminder armed, and arms the stored one again after a
 * reboot.
 */
package com.emptyoverlord.went;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.bridge.AppUtil;

/** Напоминание: уведомление по будильнику и повторная постановка после перезагрузки. */
public final class RemindReceiver extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SharedPreferences prefs = context.getSharedPreferences("went_remind", Context.MODE_PRIVATE);
            AppUtil.scheduleReminder(context, prefs.getLong("at", 0), prefs.getString("title", ""),
                    prefs.getString("text", ""), prefs.getString("channel", ""));
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String channel = intent.getStringExtra("channel");
        if (manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new Notification.Builder(context, channel)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true)
                .setContentIntent(open)
                .build());
    }
}
