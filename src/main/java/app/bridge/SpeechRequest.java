package app.bridge;

import g.a_2;

public final class SpeechRequest {

    public final String text;
    public final String lang;
    public final float rate;
    public final int id;

    public SpeechRequest(String text, String lang, float rate, int id) {
        a_2.d(text, "text");
        a_2.d(lang, "lang");
        this.text = text;
        this.lang = lang;
        this.rate = rate;
        this.id = id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpeechRequest)) {
            return false;
        }
        SpeechRequest speechRequest = (SpeechRequest) obj;
        String text = this.text;
        String otherText = speechRequest.text;
        if (!a_2.a(text, otherText)) {
            return false;
        }
        if (!a_2.a(this.lang, speechRequest.lang)) {
            return false;
        }
        if (Float.compare(this.rate, speechRequest.rate) != 0) {
            return false;
        }
        return this.id == speechRequest.id;
    }

    @Override
    public final int hashCode() {
        int idHash;
        int textHash = this.text.hashCode();
        int langHash = this.lang.hashCode();
        int rateHash = Float.valueOf(this.rate).hashCode();
        idHash = Integer.valueOf(this.id).hashCode();
        return idHash + (((((textHash * 31) + langHash) * 31) + rateHash) * 31);
    }

    @Override
    public final String toString() {
        return "Say(text=" + this.text + ", lang=" + this.lang + ", rate=" + this.rate + ", id=" + this.id + ")";
    }
}
