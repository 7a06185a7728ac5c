/*
 * Performs one of three small UI-thread actions selected by mode: 0 stops the speech recognizer, 1
 * stops text-to-speech, and any other value handles the page's request for notification
 * permission. A null recognizer or engine means nothing is done.
 */
package app.bridge;

import android.os.Build;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.emptyoverlord.went.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ControlTask implements Runnable {

    /**
     * These values match JsBridge: stopListening passes 0, stopSpeaking passes 1 and askNotify
     * passes 2.
     */
    public final int mode;
    public final MainActivity activity;

    public ControlTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SpeechRecognizer speechRecognizer = activity.speechRecognizer;
                if (speechRecognizer != null) {
                    speechRecognizer.stopListening();
                    break;
                }
                break;
            case 1:
                MainActivity activity2 = this.activity;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                TextToSpeech textToSpeech = activity2.tts;
                if (textToSpeech != null) {
                    textToSpeech.stop();
                    return;
                }
                return;
            default:
                MainActivity activity3 = this.activity;
                // Acts only while lastUrl equals the local host name.
                if (Intrinsics.areEqual(activity3.lastUrl, "went.local")) {
                    // From API 33 posting notifications needs a runtime permission, so the system
                    // dialog is shown with request code 10. Older versions need none, so the
                    // page's notify callback is told true at once.
                    if (Build.VERSION.SDK_INT >= 33) {
                        activity3.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 10);
                        return;
                    }
                    activity3.runJs("window.__went&&window.__went.notify&&window.__went.notify(true)");
                }
                break;
        }
    }
}
