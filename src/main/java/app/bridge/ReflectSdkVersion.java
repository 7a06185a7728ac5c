/*
 * The Android SDK version read by reflection from Build.VERSION.SDK_INT, or null off Android.
 */
package app.bridge;

public final class ReflectSdkVersion {

    public static final Integer sdkVersion = read();

    private ReflectSdkVersion() {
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
