/*
 * Throwable.addSuppressed(Throwable) found by reflection, or null where the runtime has none.
 */
package app.bridge;

import java.lang.reflect.Method;

public final class ReflectThrowable {

    public static final Method addSuppressed = find();

    private ReflectThrowable() {
    }

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Exception e) {
            return null;
        }
    }
}
