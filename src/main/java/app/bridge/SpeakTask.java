/*
 * Packs a page's speak request into a SpeechRequest and passes it to MainActivity.speak on the UI
 * thread. JsBridge.speak posts it with runOnUiThread. The text and language are checked non-null
 * first, so a null field throws before any speech starts. The id travels with the request so
 * completion can later be reported by id.
 */
package app.bridge;

import com.emptyoverlord.went.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SpeakTask implements Runnable {

    public final MainActivity activity;
    public final String lang;
    public final String text;
    public final float rate;
    public final int id;

    public SpeakTask(MainActivity activity, String text, String lang, float rate, int id) {
        this.activity = activity;
        this.text = text;
        this.lang = lang;
        this.rate = rate;
        this.id = id;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String text = this.text;
        Intrinsics.checkNotNullParameter(text, "$text");
        String lang = this.lang;
        Intrinsics.checkNotNullParameter(lang, "$lang");
        SpeechRequest speechRequest = new SpeechRequest(text, lang, this.rate, this.id);
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        mainActivity.speak(speechRequest);
    }
}
