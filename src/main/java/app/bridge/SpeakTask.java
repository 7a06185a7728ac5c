package app.bridge;

import com.emptyoverlord.went.MainActivity;

import g.a_2;

import java.util.LinkedHashMap;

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
        a_2.d(mainActivity, "this$0");
        String text = this.text;
        a_2.d(text, "$text");
        String lang = this.lang;
        a_2.d(lang, "$lang");
        SpeechRequest speechRequest = new SpeechRequest(text, lang, this.rate, this.id);
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        mainActivity.speak(speechRequest);
    }
}
