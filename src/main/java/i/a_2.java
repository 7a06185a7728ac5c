/*
 * The charset that app.bridge encodes text with.
 */
package i;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class a_2 {

    public static final Charset b = StandardCharsets.UTF_8;

    private a_2() {
    }
}
