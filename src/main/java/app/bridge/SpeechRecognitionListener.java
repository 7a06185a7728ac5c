/*
 * Relays one speech-recognition session to the page in the activity's WebView by calling functions
 * on window.__went with this listener's request id. Readiness and partial text are sent only while
 * activity.speechRequestId still equals that id, so callbacks from an older session stay silent.
 * Volume levels are throttled through the timestamp kept in levelTimer. Final results and errors
 * become JSON objects handed to activity.postSpeechResult.
 */
package app.bridge;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.emptyoverlord.went.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

/** Колбэки распознавателя речи. */
public final class SpeechRecognitionListener implements RecognitionListener {

    public final MainActivity activity;
    public final int requestId;
    /**
     * Its field element holds the wall-clock time of the last level sent; onRmsChanged compares and
     * updates it.
     */
    public final Ref.LongRef levelTimer;

    public SpeechRecognitionListener(MainActivity activity, int requestId, Ref.LongRef levelTimer) {
        this.activity = activity;
        this.requestId = requestId;
        this.levelTimer = levelTimer;
    }

    private void event(String js) {
        // speechRequestId can be null, so it is checked before the comparison. With requestId 5
        // and ready, the script is window.__went&&window.__went.ready&&window.__went.ready(5),
        // which does nothing if either part is undefined.
        if (activity.speechRequestId != null && activity.speechRequestId == requestId) {
            activity.webView.evaluateJavascript("window.__went&&" + js + "(" + requestId + ")", null);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        event("window.__went.ready&&window.__went.ready");
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        long now = System.currentTimeMillis();
        // уровень громкости отправляем не чаще раза в 80 мс
        if (now - levelTimer.element < 80) return;
        levelTimer.element = now;
        // Negative dB values are clamped to 0 before they reach level.
        float level = rmsdB < 0 ? 0 : rmsdB;
        activity.webView.evaluateJavascript(
                "window.__went&&window.__went.level(" + requestId + "," + level + ")", null);
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int error) {
        try {
            String message;
            // Codes without a case get a generic message that carries the number.
            switch (error) {
                case 1:
                case 2:
                    message = "Для распознавания нужна сеть";
                    break;
                case 3:
                    message = "Микрофон не отвечает";
                    break;
                case 6:
                    message = "Ничего не услышал";
                    break;
                case 7:
                    message = "Не расслышал";
                    break;
                case 8:
                    message = "Распознавание занято";
                    break;
                case 9:
                    message = "Нет доступа к микрофону";
                    break;
                default:
                    message = "Ошибка распознавания (" + error + ")";
                    break;
            }
            // JSONObject.put declares JSONException, which the catch below rethrows unchanged.
            JSONObject result = new JSONObject().put("ok", false).put("error", message);
            activity.postSpeechResult(requestId, result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void onResults(Bundle results) {
        try {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // A missing result list becomes an empty texts array. conf stays empty when no scores
            // are given, so texts and conf need not have the same length.
            if (texts == null) texts = new ArrayList<>();
            JSONArray conf = new JSONArray();
            float[] scores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
            if (scores != null) for (float c : scores) conf.put(c);
            JSONObject result = new JSONObject()
                    .put("ok", true).put("texts", new JSONArray(texts)).put("conf", conf);
            activity.postSpeechResult(requestId, result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void onPartialResults(Bundle results) {
        ArrayList<String> texts = results == null
                ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) return;
        // Only the first hypothesis is forwarded. JSONObject.quote turns it into a quoted string
        // literal with its quotes and backslashes escaped.
        String text = texts.get(0);
        if (text == null) return;
        if (activity.speechRequestId != null && activity.speechRequestId == requestId) {
            activity.webView.evaluateJavascript(
                    "window.__went&&window.__went.partial&&window.__went.partial("
                    + requestId + "," + JSONObject.quote(text) + ")", null);
        }
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    // пробрасывает проверяемые исключения без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Always throws. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so the compiler treats the path as ending. The unchecked cast lets
        // checked exceptions escape methods that declare none.
        throw (T) thrown;
    }
}
