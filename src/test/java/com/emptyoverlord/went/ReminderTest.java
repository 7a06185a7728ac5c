package com.emptyoverlord.went;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReminderTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderFiresAsANotificationOnItsChannel() {
        long at = System.currentTimeMillis() + 60_000;
        bridge.remind("{\"at\":" + at + ",\"title\":\"Пора\",\"text\":\"Идти\",\"channel\":\"walks\"}");
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("walks", manager.getNotificationChannel("walks").getName());
        Notification shown = shadowOf(manager).getNotification(RemindReceiver.NOTIFICATION_ID);
        assertEquals("Пора", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Идти", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("walks", shown.getChannelId());
    }

    @Test
    public void pastTimeOrBlankTitleArmsNothing() {
        long soon = System.currentTimeMillis() + 60_000;
        bridge.remind("{\"at\":" + (soon - 120_000) + ",\"title\":\"Пора\",\"channel\":\"c\"}");
        assertNull(alarms().peekNextScheduledAlarm());
        bridge.remind("{\"at\":" + soon + ",\"title\":\"  \",\"channel\":\"c\"}");
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootArmsTheStoredReminderAgain() {
        long at = System.currentTimeMillis() + 60_000;
        RuntimeEnvironment.getApplication().getSharedPreferences("went_remind", Context.MODE_PRIVATE).edit()
                .putLong("at", at).putString("title", "Пора").putString("text", "").putString("channel", "c")
                .apply();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, alarms().getNextScheduledAlarm().triggerAtTime);
    }
}
