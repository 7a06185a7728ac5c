package app.bridge;

import android.app.Activity;

import com.emptyoverlord.went.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class KeepAwakeTask implements Runnable {

    public final boolean keepOn;
    public final MainActivity activity;

    public KeepAwakeTask(boolean keepOn, MainActivity activity) {
        this.keepOn = keepOn;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (this.keepOn) {
            activity.getWindow().addFlags(128);
        } else {
            activity.getWindow().clearFlags(128);
        }
    }
}
