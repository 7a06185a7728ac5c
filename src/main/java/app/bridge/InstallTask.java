/*
 * Runs one of two install steps for a downloaded APK file. Mode 0 calls installApk and reports any
 * exception to the page as an install error, with the exception message as detail. Any other mode
 * calls requestInstall. UpdateOrPermissionTask posts mode 1 after a download whose hash matched.
 */
package app.bridge;

import com.emptyoverlord.went.MainActivity;

import java.io.File;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class InstallTask implements Runnable {

    /**
     * 0 installs directly; any other value requests the install instead.
     */
    public final int mode;
    public final MainActivity activity;
    public final File file;

    public InstallTask(MainActivity activity, File file, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        try {
            File file = this.file;
            MainActivity mainActivity = this.activity;
            switch (this.mode) {
                case 0:
                    LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(file, "$file");
                    try {
                        mainActivity.installApk(file);
                        return;
                    } catch (Exception e) {
                        JSONObject errorInfo = new JSONObject().put("state", "error").put("error", "install");
                        String message = e.getMessage();
                        if (message == null) {
                            message = "";
                        }
                        JSONObject detailedError = errorInfo.put("detail", message);
                        Intrinsics.checkNotNullExpressionValue(detailedError, "put(...)");
                        mainActivity.sendUpdate(detailedError);
                        return;
                    }
                default:
                    LinkedHashMap mimeTypes2 = MainActivity.MIME_TYPES;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(file, "$file");
                    mainActivity.requestInstall(file);
                    return;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from the calls above leave run() unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
