/*
 * The Android SDK version read by reflection from Build.VERSION.SDK_INT, or null off Android.
 */
package e;

public final class a_2 {

    public static final Integer a = read();

    private a_2() {
    }

    private static Integer read() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable th) {
            return null;
        }
    }
}
