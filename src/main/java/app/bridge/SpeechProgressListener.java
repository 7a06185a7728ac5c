/*
 * Forwards text-to-speech progress to MainActivity. Completion, error and stop are all treated as
 * the end of an utterance, so each of the three calls dispatchSpeechDone with the utterance id;
 * start is ignored.
 */
package app.bridge;

import android.speech.tts.UtteranceProgressListener;

import com.emptyoverlord.went.MainActivity;

/** Колбэки TTS. */
public final class SpeechProgressListener extends UtteranceProgressListener {

    public final MainActivity activity;

    public SpeechProgressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        activity.dispatchSpeechDone(utteranceId);
    }

    @Override
    public final void onError(String utteranceId) {
        activity.dispatchSpeechDone(utteranceId);
    }

    @Override
    public final void onStop(String utteranceId, boolean interrupted) {
        activity.dispatchSpeechDone(utteranceId);
    }
}
