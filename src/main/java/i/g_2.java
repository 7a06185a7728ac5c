/*
 * Text checks: d tells whether a char sequence is empty or holds only white space.
 */
package i;

public final class g_2 {

    private g_2() {
    }

    public static boolean d(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
