/*
 * Receives the text-to-speech engine's init callback, records whether init succeeded, and attaches
 * a SpeechProgressListener. A request left in pendingSpeech while the engine was starting is then
 * taken and cleared. It is spoken if the engine is ready; otherwise it is reported done by its id,
 * so the page is not left waiting.
 */
package app.bridge;

import android.speech.tts.TextToSpeech;

import com.emptyoverlord.went.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // ttsReady is true only for SUCCESS, while ttsInitDone is set whatever the status.
        mainActivity.ttsReady = status == TextToSpeech.SUCCESS;
        mainActivity.ttsInitDone = true;
        TextToSpeech textToSpeech = mainActivity.tts;
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(new SpeechProgressListener(mainActivity));
        }
        SpeechRequest speechRequest = mainActivity.pendingSpeech;
        // The field is cleared before use so the pending request is handled once.
        mainActivity.pendingSpeech = null;
        if (speechRequest != null) {
            if (mainActivity.ttsReady) {
                mainActivity.speak(speechRequest);
            } else {
                mainActivity.dispatchSpeechDone(String.valueOf(speechRequest.id));
            }
        }
    }
}
