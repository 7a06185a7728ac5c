/*
 * Calls the page's spoken callback with a speech request id through evaluateJavascript. WebView
 * calls belong on the UI thread. A webView that was never set is thrown as an error rather than
 * skipped.
 */
package app.bridge;

import android.webkit.WebView;

import com.emptyoverlord.went.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SpokenNotifier implements Runnable {

    public final MainActivity activity;
    public final int id;

    public SpokenNotifier(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void run() {
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        WebView webView = mainActivity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // The guard makes the call a no-op when window.__went.spoken is absent. For example, id 3
        // gives spoken(3).
        StringBuilder sb = new StringBuilder("window.__went&&window.__went.spoken&&window.__went.spoken(");
        sb.append(this.id);
        webView.evaluateJavascript(sb.append(")").toString(), null);
    }
}
