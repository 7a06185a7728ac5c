/*
 * Forwards a page's request to start speech recognition to MainActivity.startListening on the UI
 * thread, passing the request id and language. JsBridge.listen posts it because bridge methods run
 * off the UI thread. A null activity or language throws before listening starts.
 */
package app.bridge;

import com.emptyoverlord.went.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ListenTask implements Runnable {

    public final MainActivity activity;
    public final String lang;
    public final int id;

    public ListenTask(int id, MainActivity activity, String lang) {
        this.activity = activity;
        this.id = id;
        this.lang = lang;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String lang = this.lang;
        Intrinsics.checkNotNullParameter(lang, "$lang");
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        mainActivity.startListening(this.id, lang);
    }
}
