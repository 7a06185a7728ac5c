package app.bridge;

import com.emptyoverlord.went.MainActivity;

import g.a_2;

import java.util.LinkedHashMap;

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
        a_2.d(mainActivity, "this$0");
        String lang = this.lang;
        a_2.d(lang, "$lang");
        LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
        mainActivity.startListening(this.id, lang);
    }
}
