/*
 * Serves two jobs chosen by constructor: a WebView permission request (mode 1) and an update
 * download (mode 0). The permission branch grants microphone capture only when the request comes
 * from the local host and asks for exactly that one resource. It grants at once if RECORD_AUDIO is
 * already held; otherwise it parks the request in pendingWebPermission and shows the system
 * dialog. The download branch fetches the APK into the cache, checks its SHA-256, stores the hash
 * and posts an InstallTask. On failure it deletes the file and reports to the page, and
 * downloading is cleared on both paths.
 */
package app.bridge;

import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import com.emptyoverlord.went.MainActivity;

import java.io.File;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class UpdateOrPermissionTask implements Runnable {

    public final int mode;
    /**
     * Holds a PermissionRequest in mode 1 or a JSONObject of update info in mode 0; run() casts it
     * according to mode.
     */
    public final Object payload;
    public final MainActivity activity;

    public UpdateOrPermissionTask(PermissionRequest request, MainActivity activity) {
        this.mode = 1;
        this.payload = request;
        this.activity = activity;
    }

    public UpdateOrPermissionTask(MainActivity activity, JSONObject info) {
        this.mode = 0;
        this.activity = activity;
        this.payload = info;
    }

    @Override
    public final void run() {
        try {
            int mode = this.mode;
            Object payloadObj = this.payload;
            if (mode != 0) {
                PermissionRequest request = (PermissionRequest) payloadObj;
                Intrinsics.checkNotNullParameter(request, "$request");
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String[] resources = request.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
                int length = resources.length;
                int hasAudio = 0;
                int audioIndex;
                int i = 0;
                // Linear search for the audio capture resource; audioIndex stays -1 when it is
                // absent.
                while (true) {
                    if (i >= length) {
                        audioIndex = -1;
                        break;
                    }
                    if ("android.webkit.resource.AUDIO_CAPTURE".equals(resources[i])) {
                        audioIndex = i;
                        break;
                    }
                    i++;
                }
                if (audioIndex >= 0) {
                    hasAudio = 1;
                }
                // Denies unless the origin host is the local host name, audio capture is
                // requested, and it is the only resource requested. A request for audio plus video
                // capture is therefore denied outright.
                if (!Intrinsics.areEqual(request.getOrigin().getHost(), "went.local") || hasAudio == 0 || request.getResources().length != 1) {
                    request.deny();
                    return;
                }
                MainActivity mainActivity = this.activity;
                if (mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO")
                        == PackageManager.PERMISSION_GRANTED) {
                    request.grant(new String[]{"android.webkit.resource.AUDIO_CAPTURE"});
                    return;
                }
                // Only one web request waits for the system dialog at a time, so an older pending
                // request is denied before it is replaced.
                PermissionRequest permissionRequest = mainActivity.pendingWebPermission;
                if (permissionRequest != null) {
                    permissionRequest.deny();
                }
                mainActivity.pendingWebPermission = request;
                // Request code 8 identifies this dialog when its result reaches
                // onRequestPermissionsResult.
                mainActivity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 8);
                return;
            }
            JSONObject info = (JSONObject) payloadObj;
            LinkedHashMap mimeTypes = MainActivity.MIME_TYPES;
            MainActivity mainActivity2 = this.activity;
            Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
            Intrinsics.checkNotNullParameter(info, "$info");
            try {
                File file = new File(mainActivity2.getCacheDir(), "update.apk");
                String string = info.getString("url");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                // size is optional; optLong gives 0 when it is absent.
                mainActivity2.downloadTo(string, file, info.optLong("size"));
                // The comparison is exact, so the expected value must match the form sha256Of
                // returns. A mismatch throws with the message sha, which the catch below maps to
                // the sha error.
                if (!MainActivity.sha256Of(file).equals(info.getString("sha256"))) {
                    throw new IllegalStateException("sha");
                }
                // The hash is stored only after the file matched; the install request then runs on
                // the UI thread in mode 1.
                mainActivity2.apkSha256 = info.getString("sha256");
                mainActivity2.runOnUiThread(new InstallTask(mainActivity2, file, 1));
            } catch (Exception e) {
                // The cached file is removed on any failure. Only the exact sha message yields the
                // sha error; every other exception is reported as net.
                new File(mainActivity2.getCacheDir(), "update.apk").delete();
                JSONObject errorInfo = new JSONObject().put("state", "error").put("error", Intrinsics.areEqual(e.getMessage(), "sha") ? "sha" : "net");
                Intrinsics.checkNotNullExpressionValue(errorInfo, "put(...)");
                mainActivity2.sendUpdate(errorInfo);
            } finally {
                // Runs on success and on failure, so the flag is cleared after every download
                // attempt.
                mainActivity2.downloading = false;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
