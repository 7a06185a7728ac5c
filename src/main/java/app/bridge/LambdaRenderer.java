/*
 * Gives a toString built from the type name of the class's first generic interface, holding the
 * activity only as a field.
 */
package app.bridge;

import com.emptyoverlord.went.MainActivity;

import java.io.Serializable;

// Строковое представление в стиле лямбд Kotlin.
public final class LambdaRenderer implements Serializable {
    public final MainActivity activity;
    public LambdaRenderer(MainActivity activity) { this.activity = activity; }
    @Override
    public final String toString() {
        String rendered = getClass().getGenericInterfaces()[0].toString();
        // убираем префикс пакета функциональных типов Kotlin
        if (rendered.startsWith("kotlin.jvm.functions.")) {
            // 21 is the length of "kotlin.jvm.functions.", so
            // "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
            rendered = rendered.substring(21);
        }
        return rendered;
    }
}
