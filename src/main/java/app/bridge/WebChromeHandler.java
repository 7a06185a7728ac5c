/*
 * Hooks the WebView's chrome events. Console messages go to the debug log, and permission requests
 * are forwarded to UpdateOrPermissionTask on the UI thread. File chooser requests open a system
 * picker for images, started with request code 9. At most one ValueCallback is kept in
 * fileChooserCallback, and each callback that is not handed to the picker is answered with null.
 */
package app.bridge;

import android.content.Intent;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.emptyoverlord.went.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WebChromeHandler extends WebChromeClient {

    public final MainActivity activity;

    public WebChromeHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Intrinsics.checkNotNullParameter(consoleMessage, "m");
        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
        String message = consoleMessage.message();
        String sourceId = consoleMessage.sourceId();
        int lineNumber = consoleMessage.lineNumber();
        StringBuilder sb = new StringBuilder("");
        sb.append(level);
        sb.append(" ");
        sb.append(message);
        sb.append(" (");
        sb.append(sourceId);
        sb.append(":");
        sb.append(lineNumber);
        sb.append(")");
        // Logged under the tag Went in a form such as ERROR boom (script.js:12). Returning true
        // marks the message as handled.
        Log.d("Went", sb.toString());
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Intrinsics.checkNotNullParameter(permissionRequest, "request");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new UpdateOrPermissionTask(permissionRequest, mainActivity));
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(valueCallback, "callback");
        Intrinsics.checkNotNullParameter(fileChooserParams, "params");
        ValueCallback previousCallback = this.activity.fileChooserCallback;
        // An earlier callback still waiting is answered with null first, since each WebView file
        // callback must be answered exactly once.
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        this.activity.fileChooserCallback = null;
        // Away from the local host name the chooser is cancelled at once with null, and true is
        // returned so the WebView does not handle it itself.
        if (!Intrinsics.areEqual(this.activity.lastUrl, "went.local")) {
            valueCallback.onReceiveValue(null);
            return true;
        }
        this.activity.fileChooserCallback = valueCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
        Intrinsics.checkNotNullExpressionValue(intent.setType("image/*"), "setType(...)");
        try {
            this.activity.startActivityForResult(Intent.createChooser(intent, null), 9);
            return true;
        } catch (Exception e) {
            // If no app can handle the intent, the stored callback is dropped and answered with
            // null, so the page is not left waiting.
            this.activity.fileChooserCallback = null;
            valueCallback.onReceiveValue(null);
            return true;
        }
    }
}
