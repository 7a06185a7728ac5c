/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on the activity's window. JsBridge.keepAwake posts this task
 * with runOnUiThread because window changes belong on the UI thread. While the flag is set, the
 * screen stays on as long as this window is visible.
 */
package app.bridge;

import android.app.Activity;
import android.view.WindowManager;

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
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
