/*
 * Runs one of three UI-thread actions chosen by mode, each carrying a single string value. Mode 0
 * evaluates the value as JavaScript in the activity's WebView. Mode 1 parses it as update info for
 * MainActivity.installOrDownload. Any other mode starts a PKCE-style login: it generates a
 * verifier, a SHA-256 challenge and a state, saves the verifier and state in preferences, and
 * opens the login page in a browser. Checked exceptions leave run() through sneakyThrow.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.emptyoverlord.went.MainActivity;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class BridgeTask implements Runnable {

    /**
     * 0 runs JavaScript, 1 handles update JSON, and any other value starts login; JsBridge.login
     * passes 2 and JsBridge.update passes 1.
     */
    public final int mode;
    public final MainActivity activity;
    public final String value;

    public BridgeTask(int mode, MainActivity activity, String value) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
                    MainActivity mainActivity = this.activity;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    String code = this.value;
                    Intrinsics.checkNotNullParameter(code, "$code");
                    // Evaluation is skipped once the activity is destroyed, but a webView that was
                    // never set is thrown as an error rather than skipped.
                    if (!mainActivity.destroyed) {
                        WebView webView = mainActivity.webView;
                        if (webView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        webView.evaluateJavascript(code, null);
                        break;
                    }
                    break;
                case 1:
                    MainActivity mainActivity2 = this.activity;
                    String json = this.value;
                    Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                    Intrinsics.checkNotNullParameter(json, "$json");
                    // The update is handled only while lastUrl equals the local host name;
                    // otherwise the value is ignored.
                    if (Intrinsics.areEqual(mainActivity2.lastUrl, "went.local")) {
                        try {
                            MainActivity.installOrDownload(mainActivity2, new JSONObject(json));
                            break;
                        } catch (Exception e) {
                            JSONObject errorInfo = new JSONObject().put("state", "error").put("error", "net");
                            Intrinsics.checkNotNullExpressionValue(errorInfo, "put(...)");
                            mainActivity2.sendUpdate(errorInfo);
                            break;
                        }
                    }
                    break;
                default:
                    MainActivity mainActivity3 = this.activity;
                    Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
                    String lang = this.value;
                    Intrinsics.checkNotNullParameter(lang, "$lang");
                    LinkedHashMap mimeTypes2 = MainActivity.MIME_TYPES;
                    // 32 random bytes give a 43-character unpadded URL-safe verifier: 256 bits
                    // divided by 6 bits per character is 42.67, rounded up to 43.
                    SecureRandom secureRandom = new SecureRandom();
                    byte[] verifierBytes = new byte[32];
                    secureRandom.nextBytes(verifierBytes);
                    String verifier = Base64.encodeToString(verifierBytes,
                            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    // The challenge is the SHA-256 of the verifier's UTF-8 bytes, encoded the same
                    // way. The 32-byte digest also yields 43 characters.
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    Intrinsics.checkNotNull(verifier);
                    byte[] bytes = verifier.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    byte[] challengeBytes = messageDigest.digest(bytes);
                    Intrinsics.checkNotNullExpressionValue(challengeBytes, "digest(...)");
                    String challenge = Base64.encodeToString(challengeBytes,
                            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    // 16 random bytes give a 22-character state: 128 bits divided by 6 is 21.33,
                    // rounded up to 22.
                    byte[] stateBytes = new byte[16];
                    secureRandom.nextBytes(stateBytes);
                    String state = Base64.encodeToString(stateBytes,
                            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                    // The verifier and state are kept under pkce_v and pkce_s; only the challenge
                    // and state go into the URL. apply() writes asynchronously.
                    mainActivity3.getPrefs().edit().putString("pkce_v", verifier).putString("pkce_s", state).apply();
                    // Any language other than tr falls back to ru, so en becomes ru.
                    String loginLang = lang.equals("tr") ? "tr" : "ru";
                    try {
                        StringBuilder sb = new StringBuilder("https://login.example/app-login?c=");
                        sb.append(challenge);
                        sb.append("&s=");
                        sb.append(state);
                        sb.append("&l=");
                        sb.append(loginLang);
                        mainActivity3.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sb.toString())));
                        return;
                    } catch (Exception e) {
                        JSONObject authError = new JSONObject().put("ok", false).put("error", "browser");
                        Intrinsics.checkNotNullExpressionValue(authError, "put(...)");
                        mainActivity3.authResult = authError.toString();
                        mainActivity3.runJs("window.__went&&window.__went.auth&&window.__went.auth()");
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Rethrows without wrapping, so checked exceptions such as the one declared by
            // MessageDigest.getInstance propagate unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
