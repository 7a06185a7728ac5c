package com.emptyoverlord.went;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageInstaller;

@Config(shadows = UpdateTest.RecordingSession.class)
public class UpdateTest extends AppTest {

    /** Keeps what the app writes to and commits on an install session. */
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        static ByteArrayOutputStream written;
        static IntentSender committed;

        @Implementation
        protected OutputStream openWrite(String name, long offset, long length) {
            return written = new ByteArrayOutputStream();
        }

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            committed = statusReceiver;
        }
    }

    private final byte[] apk = new byte[200_000];
    private String sha256;

    @Before
    public void serveApk() throws Exception {
        new Random(1).nextBytes(apk);
        answer = apk;
        sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
        RecordingSession.written = null;
        RecordingSession.committed = null;
    }

    private void update(String url, String sha) {
        bridge.update("{\"url\":\"" + url + "\",\"sha256\":\"" + sha + "\",\"size\":" + apk.length + "}");
    }

    private void allowInstalls(boolean allowed) {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    @Test
    public void rightHashInstallsTheDownloadedFile() throws Exception {
        allowInstalls(true);
        update(base() + "/files/update.apk", sha256);
        settle();
        assertNotNull(RecordingSession.committed);
        assertArrayEquals(apk, RecordingSession.written.toByteArray());
    }

    @Test
    public void wrongHashIsReportedAndTheFileDropped() throws Exception {
        allowInstalls(true);
        update(base() + "/files/update.apk", "00" + sha256.substring(2));
        settle();
        assertEquals(page("update", "{\"state\":\"error\",\"error\":\"sha\"}"), js());
        assertFalse(new File(activity.getCacheDir(), "update.apk").exists());
        assertNull(RecordingSession.committed);
    }

    @Test
    public void unreachableOrBadRequestIsReportedAsNet() throws Exception {
        String net = page("update", "{\"state\":\"error\",\"error\":\"net\"}");
        try (ServerSocket closed = new ServerSocket(0)) {
            update("http://127.0.0.1:" + closed.getLocalPort() + "/files/update.apk", sha256);
        }
        settle();
        assertEquals(net, js());
        mark();
        bridge.update("{");
        settle();
        assertEquals(net, js());
    }

    @Test
    public void installWaitsForThePermissionFromSettings() throws Exception {
        allowInstalls(false);
        update(base() + "/files/update.apk", sha256);
        settle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals("package:com.emptyoverlord.went", asked.intent.getDataString());
        assertNull(RecordingSession.committed);
        allowInstalls(true);
        activity.onActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        settle();
        assertNotNull(RecordingSession.committed);
    }

    @Test
    public void fileChangedBeforeTheInstallIsNotInstalled() throws Exception {
        allowInstalls(false);
        update(base() + "/files/update.apk", sha256);
        settle();
        Files.write(new File(activity.getCacheDir(), "update.apk").toPath(), new byte[]{1});
        allowInstalls(true);
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, null);
        settle();
        assertNull(RecordingSession.committed);
        assertTrue(js().endsWith("update({\"state\":\"error\",\"error\":\"install\",\"detail\":\"sha\"})"));
    }

    @Test
    public void secondUpdateDuringADownloadStartsNothing() throws Exception {
        hold = new CountDownLatch(1);
        update(base() + "/files/update.apk", sha256);
        update(base() + "/files/update.apk", sha256);
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        settle();
        assertEquals(1, requests);
    }

    @Test
    public void installerAnswerAsksTheUserOrReportsTheFailure() {
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        activity.onNewIntent(new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        activity.onNewIntent(new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflict"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js().endsWith("update({\"state\":\"error\",\"error\":\"install\",\"detail\":\"conflict\"})"));
    }
}
