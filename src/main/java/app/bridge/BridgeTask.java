package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.emptyoverlord.went.MainActivity;

import g.a_2;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class BridgeTask implements Runnable {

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
                    a_2.d(mainActivity, "this$0");
                    String code = this.value;
                    a_2.d(code, "$code");
                    if (!mainActivity.destroyed) {
                        WebView webView = mainActivity.webView;
                        if (webView == null) {
                            a_2.f();
                            throw null;
                        }
                        webView.evaluateJavascript(code, null);
                        break;
                    }
                    break;
                case 1:
                    MainActivity mainActivity2 = this.activity;
                    String json = this.value;
                    a_2.d(mainActivity2, "this$0");
                    a_2.d(json, "$json");
                    if (a_2.a(mainActivity2.lastUrl, "went.local")) {
                        try {
                            MainActivity.installOrDownload(mainActivity2, new JSONObject(json));
                            break;
                        } catch (Exception e) {
                            JSONObject errorInfo = new JSONObject().put("state", "error").put("error", "net");
                            a_2.c(errorInfo, "put(...)");
                            mainActivity2.sendUpdate(errorInfo);
                            break;
                        }
                    }
                    break;
                default:
                    MainActivity mainActivity3 = this.activity;
                    a_2.d(mainActivity3, "this$0");
                    String lang = this.value;
                    a_2.d(lang, "$lang");
                    LinkedHashMap mimeTypes2 = MainActivity.MIME_TYPES;
                    SecureRandom secureRandom = new SecureRandom();
                    byte[] verifierBytes = new byte[32];
                    secureRandom.nextBytes(verifierBytes);
                    String verifier = Base64.encodeToString(verifierBytes, 11);
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    a_2.b(verifier);
                    byte[] bytes = verifier.getBytes(i.a_2.b);
                    a_2.c(bytes, "getBytes(...)");
                    byte[] challengeBytes = messageDigest.digest(bytes);
                    a_2.c(challengeBytes, "digest(...)");
                    String challenge = Base64.encodeToString(challengeBytes, 11);
                    byte[] stateBytes = new byte[16];
                    secureRandom.nextBytes(stateBytes);
                    String state = Base64.encodeToString(stateBytes, 11);
                    mainActivity3.getPrefs().edit().putString("pkce_v", verifier).putString("pkce_s", state).apply();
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
                        a_2.c(authError, "put(...)");
                        mainActivity3.authResult = authError.toString();
                        mainActivity3.runJs("window.__went&&window.__went.auth&&window.__went.auth()");
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
