/*
 * Runs one page-requested API call on a worker thread and reports the result back to the page. The
 * request goes through MainActivity.apiRequest with its last flag set to true. A 401 status clears
 * the stored login data. The status and body are then passed to the page's api callback, together
 * with the caller's id.
 */
package app.bridge;

import com.emptyoverlord.went.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ApiCallTask implements Runnable {

    public final MainActivity activity;
    public final String method;
    public final String path;
    public final String body;
    /**
     * The id is echoed back to the page so it can match this response to its pending request.
     */
    public final int id;

    public ApiCallTask(MainActivity activity, String method, String path, String body, int id) {
        this.activity = activity;
        this.method = method;
        this.path = path;
        this.body = body;
        this.id = id;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String method = this.method;
        Intrinsics.checkNotNullParameter(method, "$method");
        String path = this.path;
        Intrinsics.checkNotNullParameter(path, "$path");
        String body = this.body;
        Intrinsics.checkNotNullParameter(body, "$body");
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        HttpResult response = mainActivity.apiRequest(method, path, body, true);
        int status = response.status;
        // A 401 status removes token and user from preferences. The status is still reported to
        // the page afterwards.
        if (status == 401) {
            mainActivity.getPrefs().edit().remove("token").remove("user").apply();
        }
        // JSONObject.quote turns the body into one quoted and escaped string literal, so a body
        // such as ok" arrives as the single argument "ok\"".
        String quote = JSONObject.quote(response.body);
        // Each && guard makes the call a no-op until the page defines window.__went.api. For
        // example, id 7, status 200 and body ok give api(7,200,"ok").
        StringBuilder sb = new StringBuilder("window.__went&&window.__went.api&&window.__went.api(");
        sb.append(this.id);
        sb.append(",");
        sb.append(status);
        sb.append(",");
        sb.append(quote);
        sb.append(")");
        mainActivity.runJs(sb.toString());
    }
}
