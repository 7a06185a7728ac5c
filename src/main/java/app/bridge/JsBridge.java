/*
 * Exposes the activity to page JavaScript through @JavascriptInterface methods, which the WebView
 * calls on a background thread rather than the UI thread. Methods that touch the window, speech or
 * permissions therefore post a task with runOnUiThread, and API calls go to the activity's worker
 * executor. Results come back later through window.__went callbacks. Several methods act only
 * while lastUrl equals the local host name, and otherwise return empty or do nothing. Login state
 * lives in preferences under token and user, and authResult holds one pending auth outcome for
 * takeAuth.
 */
package app.bridge;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;

import com.emptyoverlord.went.MainActivity;
import com.emptyoverlord.went.RemindReceiver;

import java.util.Arrays;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @android.webkit.JavascriptInterface
    public final String account() {
        // Returns the stored user JSON only on the local host and when a token exists. A token
        // without a stored user yields an empty string.
        boolean local = Intrinsics.areEqual(this.activity.lastUrl, "went.local");
        String str = "";
        if (!local || this.activity.getPrefs().getString("token", null) == null) {
            return "";
        }
        String string = this.activity.getPrefs().getString("user", "");
        if (string != null) {
            str = string;
        }
        return str;
    }

    @android.webkit.JavascriptInterface
    public final void api(int id, String method, String path, String body) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(body, "body");
        if (!Intrinsics.areEqual(this.activity.lastUrl, "went.local")) {
            return;
        }
        MainActivity mainActivity = this.activity;
        // The request runs off the UI thread, and the id ties the later api callback to this call.
        mainActivity.worker.execute(new ApiCallTask(mainActivity, method, path, body, id));
    }

    @android.webkit.JavascriptInterface
    public final void askNotify() {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new ControlTask(mainActivity, 2));
    }

    @android.webkit.JavascriptInterface
    public final boolean canListen() {
        return SpeechRecognizer.isRecognitionAvailable(this.activity);
    }

    @android.webkit.JavascriptInterface
    public final boolean canNotify() {
        // Below API 33 notifications need no runtime permission, so the result is true.
        return Build.VERSION.SDK_INT < 33 || this.activity.checkSelfPermission(
                "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }

    @android.webkit.JavascriptInterface
    public final boolean canRecord() {
        return true;
    }

    @android.webkit.JavascriptInterface
    public final void keepAwake(boolean keep) {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new KeepAwakeTask(keep, mainActivity));
    }

    @android.webkit.JavascriptInterface
    public final void listen(int id, String lang) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new ListenTask(id, mainActivity, lang));
    }

    @android.webkit.JavascriptInterface
    public final void login(String lang) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        if (!Intrinsics.areEqual(this.activity.lastUrl, "went.local")) {
            return;
        }
        MainActivity mainActivity = this.activity;
        // Mode 2 selects the login branch of BridgeTask.
        mainActivity.runOnUiThread(new BridgeTask(2, mainActivity, lang));
    }

    @android.webkit.JavascriptInterface
    public final void logout() {
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        // Clears the same two keys that ApiCallTask removes on a 401.
        this.activity.getPrefs().edit().remove("token").remove("user").apply();
    }

    @android.webkit.JavascriptInterface
    public final void remind(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        if (!Intrinsics.areEqual(this.activity.lastUrl, "went.local")) {
            return;
        }
        JSONObject jsonObject;
        try {
            // Malformed JSON is ignored silently.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        int notificationId = RemindReceiver.NOTIFICATION_ID;
        MainActivity mainActivity = this.activity;
        // Missing fields take the optLong and optString defaults: 0 for at, and empty strings for
        // title, text and channel.
        long at = jsonObject.optLong("at");
        String title = jsonObject.optString("title");
        Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
        String text = jsonObject.optString("text");
        Intrinsics.checkNotNullExpressionValue(text, "optString(...)");
        String channel = jsonObject.optString("channel");
        Intrinsics.checkNotNullExpressionValue(channel, "optString(...)");
        AppUtil.scheduleReminder(mainActivity, at, title, text, channel);
    }

    @android.webkit.JavascriptInterface
    public final void speak(String text, String lang, float rate, int id) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(lang, "lang");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new SpeakTask(mainActivity, text, lang, rate, id));
    }

    @android.webkit.JavascriptInterface
    public final void stopListening() {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new ControlTask(mainActivity, 0));
    }

    @android.webkit.JavascriptInterface
    public final void stopSpeaking() {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new ControlTask(mainActivity, 1));
    }

    @android.webkit.JavascriptInterface
    public final String takeAuth() {
        // Hands over the pending auth result once. The field is cleared after reading, so a second
        // call returns an empty string.
        if (!Intrinsics.areEqual(this.activity.lastUrl, "went.local")) {
            return "";
        }
        String str = this.activity.authResult;
        if (str == null) {
            str = "";
        }
        this.activity.authResult = null;
        return str;
    }

    @android.webkit.JavascriptInterface
    public final void update(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        MainActivity mainActivity = this.activity;
        // Mode 1 selects the update branch of BridgeTask, which checks the host on the UI thread.
        mainActivity.runOnUiThread(new BridgeTask(1, mainActivity, json));
    }

    @android.webkit.JavascriptInterface
    public final int version() {
        // Fixed values reported to the page as the app's version number and name.
        return 45;
    }

    @android.webkit.JavascriptInterface
    public final String versionName() {
        return "1.44";
    }

    @android.webkit.JavascriptInterface
    public final void vibrate(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            return;
        }
        int length = jsonArray.length();
        long[] pattern = new long[length];
        for (int i = 0; i < length; i++) {
            // Non-numeric entries become 0 through optLong.
            pattern[i] = jsonArray.optLong(i);
        }
        // An empty array means there is nothing to play.
        if (length == 0) {
            return;
        }
        Vibrator vibrator = this.activity.getSystemService(Vibrator.class);
        if (vibrator == null) {
            return;
        }
        if (vibrator.hasVibrator()) {
            // A single value is a one-shot duration in milliseconds at default amplitude; for
            // example, [200] vibrates once for 200 ms.
            if (length == 1) {
                vibrator.vibrate(VibrationEffect.createOneShot(pattern[0],
                        VibrationEffect.DEFAULT_AMPLITUDE));
                return;
            }
            // createWaveform treats the first entry as an off time, so a 0 is prepended and the
            // page's values start with on. For example, [100,50,100] becomes [0,100,50,100]:
            // vibrate 100, pause 50, vibrate 100. A repeat index of -1 plays it once.
            long[] waveform = Arrays.copyOf(new long[]{0}, length + 1);
            System.arraycopy(pattern, 0, waveform, 1, length);
            Intrinsics.checkNotNull(waveform);
            vibrator.vibrate(VibrationEffect.createWaveform(waveform, -1));
        }
    }
}
