/*
 * A mutable long holder: SpeechRecognitionListener keeps the time of the last level sent in a.
 */
package g;

public final class b_2 {
    public long a;
}
