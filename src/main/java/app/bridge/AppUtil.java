/*
 * Holds static helpers for closing a resource while attaching close failures to a pending
 * exception, and for sizing hash tables. It also sets or clears one reminder alarm whose details
 * are kept in the went_remind preferences.
 */
package app.bridge;

import java.io.Closeable;
import java.lang.reflect.Method;

import kotlin.text.StringsKt;

/** Вспомогательные функции: закрытие ресурсов, ёмкость хеш-таблиц, напоминания. */
public abstract class AppUtil {

    /**
     * When th is null, close failures propagate. Otherwise they are attached to th as suppressed
     * and swallowed, and anything thrown along the way, including failures of the reflective
     * invoke, is rethrown unchecked.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable th) {
        try {
            if (closeable == null) return;
            if (th == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeException) {
                // A resource whose close rethrows th itself must not be added to th as its own
                // suppressed exception, which addSuppressed rejects.
                if (th == closeException) return;
                Integer sdkVersion = ReflectSdkVersion.sdkVersion;
                // With a known sdkVersion below 19, addSuppressed goes through the Method in
                // ReflectThrowable.addSuppressed and is skipped when null; otherwise addSuppressed
                // is called directly.
                if (sdkVersion != null && sdkVersion < 19) {
                    // addSuppressed вызывается через рефлексию
                    Method addSuppressed = ReflectThrowable.addSuppressed;
                    if (addSuppressed != null) {
                        addSuppressed.invoke(th, closeException);
                    }
                } else {
                    th.addSuppressed(closeException);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static final int mapCapacity(int i) {
        // Returns a capacity that holds i entries under a 0.75 load factor. For example, 12 gives
        // 12/0.75+1 = 17 and 2 gives 3; negatives pass through, and values from 2^30 up give
        // Integer.MAX_VALUE.
        return i < 0 ? i : i < 3 ? i + 1 : i < 1073741824 ? (int) (i / 0.75f + 1.0f)
                : Integer.MAX_VALUE;
    }

    // Ставит напоминание через AlarmManager и сохраняет его в настройках,
    // либо снимает его, если время уже прошло или заголовок пуст.
    public static void scheduleReminder(android.content.Context ctx, long at,
            String title, String text, String channel) {
        android.app.AlarmManager am =
                (android.app.AlarmManager) ctx.getSystemService(android.content.Context.ALARM_SERVICE);
        if (am == null) return;
        // The fixed request code 7 and the same receiver make every call address the same
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras, so only one reminder exists
        // at a time.
        android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(ctx, 7,
                new android.content.Intent(ctx, com.emptyoverlord.went.RemindReceiver.class)
                        .putExtra("title", title).putExtra("text", text).putExtra("channel", channel),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT
                        | android.app.PendingIntent.FLAG_IMMUTABLE);
        // Any earlier alarm is cancelled first, so a call that clears always leaves no alarm set.
        am.cancel(pi);
        android.content.SharedPreferences.Editor ed = ctx
                .getSharedPreferences("went_remind", android.content.Context.MODE_PRIVATE).edit();
        // A time not in the future, or a blank title, clears instead of
        // scheduling. In that case only the at key is removed, while title, text and channel stay
        // stored.
        if (at > System.currentTimeMillis() && !StringsKt.isBlank(title)) {
            ed.putLong("at", at).putString("title", title).putString("text", text)
                    .putString("channel", channel).apply();
            // setAndAllowWhileIdle lets the alarm fire even while the device is idle.
            am.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            // напоминание не ставится: убираем сохранённое
            ed.remove("at").apply();
        }
    }

    // пробрасывает проверяемые исключения без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
