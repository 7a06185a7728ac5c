/*
 * Immutable value holding one text-to-speech request: text, language, speech rate and caller id.
 * Equality compares all four fields, with the rate compared through Float.compare. hashCode
 * combines the same fields in the same order, so equal requests hash alike.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class SpeechRequest {

    public final String text;
    public final String lang;
    public final float rate;
    public final int id;

    public SpeechRequest(String text, String lang, float rate, int id) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(lang, "lang");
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
        if (!Intrinsics.areEqual(text, otherText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lang, speechRequest.lang)) {
            return false;
        }
        // Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f, which matches
        // Float.hashCode.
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
        // This equals ((text*31 + lang)*31 + rate)*31 + id. An Integer's hash is its value, so two
        // requests that differ only by id 1 versus 2 hash one apart.
        return idHash + (((((textHash * 31) + langHash) * 31) + rateHash) * 31);
    }

    @Override
    public final String toString() {
        return "Say(text=" + this.text + ", lang=" + this.lang + ", rate=" + this.rate + ", id=" + this.id + ")";
    }
}
