/*
 * Exchanges a login code and verifier for a session token by POSTing JSON to the app token
 * endpoint, with apiRequest's last flag set to false. On status 200 the token and user object from
 * the body are saved to preferences. Any other status, or a parse failure, builds an error result
 * instead. The result JSON goes into authResult, and the page's auth callback fires so the page
 * can pull it through JsBridge.takeAuth.
 */
package app.bridge;

import com.emptyoverlord.went.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class TokenExchangeTask implements Runnable {

    public final MainActivity activity;
    public final String code;
    public final String verifier;

    public TokenExchangeTask(MainActivity activity, String code, String verifier) {
        this.activity = activity;
        this.code = code;
        this.verifier = verifier;
    }

    @Override
    public final void run() {
        try {
            LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
            MainActivity mainActivity = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity, "this$0");
            String body = new JSONObject().put("code", this.code).put("verifier", this.verifier).toString();
            Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
            HttpResult response = mainActivity.apiRequest("POST", "/api/auth/app/token", body, false);
            JSONObject result = new JSONObject();
            int status = response.status;
            try {
                // Status 0 counts as a network failure and any other non-200 status as a rejected
                // code; for example, 400 gives {"ok":false,"error":"code"}.
                if (status == 200) {
                    JSONObject tokenInfo = new JSONObject(response.body);
                    JSONObject userInfo = tokenInfo.getJSONObject("user");
                    // getJSONObject and getString throw when user or token is missing, so nothing
                    // is saved and the result becomes a code error.
                    mainActivity.getPrefs().edit()
                            .putString("token", tokenInfo.getString("token"))
                            .putString("user", userInfo.toString())
                            .apply();
                    result.put("ok", true).put("user", userInfo);
                } else {
                    result.put("ok", false).put("error", status == 0 ? "net" : "code");
                }
            } catch (Exception e) {
                result.put("ok", false).put("error", "code");
            }
            mainActivity.authResult = result.toString();
            mainActivity.runJs("window.__went&&window.__went.auth&&window.__went.auth()");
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
