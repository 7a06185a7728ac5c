package com.emptyoverlord.went;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVibrator;

public class DeviceTest extends AppTest {

    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void notificationPermissionAnswerReachesThePage() {
        bridge.askNotify();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, asked.requestCode);
        activity.onRequestPermissionsResult(10, asked.requestedPermissions, GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("notify", "true"), js());
    }

    /** A page's request for the microphone; answer holds "grant", "deny" or null while it waits. */
    private PermissionRequest micRequest(String host, AtomicReference<String> answer) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://" + host + "/"); }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer.set("grant " + resources[0]); }
            public void deny() { answer.set("deny"); }
        };
    }

    @Test
    public void pageMicrophoneWaitsForThePermissionAnswer() {
        WebChromeClient chrome = web.getWebChromeClient();
        AtomicReference<String> first = new AtomicReference<>();
        chrome.onPermissionRequest(micRequest("went.local", first));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.get());
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO}, GRANTED);
        assertEquals("grant " + PermissionRequest.RESOURCE_AUDIO_CAPTURE, first.get());

        AtomicReference<String> second = new AtomicReference<>();
        chrome.onPermissionRequest(micRequest("went.local", second));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO}, DENIED);
        assertEquals("deny", second.get());
        assertNull(activity.pendingWebPermission);
    }

    /** The platform's WebView provider, which Robolectric lacks, for FileChooserParams.parseResult. */
    @Implements(className = "android.webkit.WebViewFactory", isInAndroidSdk = false)
    public static class ShadowWebViewFactory {
        @Implementation
        protected static WebViewFactoryProvider getProvider() {
            Object statics = proxy(WebViewFactoryProvider.Statics.class, (p, m, args) ->
                    (int) args[0] == Activity.RESULT_OK ? new Uri[]{((Intent) args[1]).getData()} : null);
            return proxy(WebViewFactoryProvider.class, (p, m, args) -> statics);
        }

        private static <T> T proxy(Class<T> type, InvocationHandler handler) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
        }
    }

    @Test
    @Config(shadows = ShadowWebViewFactory.class)
    public void pickedImageReachesThePage() {
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        web.getWebChromeClient().onShowFileChooser(activity.webView, picked::set,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri image = Uri.parse("content://images/1");
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get());
        assertNull(activity.fileChooserCallback);
    }

    @Test
    public void keepAwakeSetsAndClearsTheFlag() {
        bridge.keepAwake(true);
        shadowOf(Looper.getMainLooper()).idle();
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(on, activity.getWindow().getAttributes().flags & on);
        bridge.keepAwake(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & on);
    }

    @Test
    public void vibratePlaysThePatternAndIgnoresBadJson() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        vibrator.setHasVibrator(true);
        bridge.vibrate("[200,100,300]");
        assertArrayEquals(new long[]{0, 200, 100, 300}, vibrator.getPattern());
        bridge.vibrate("[150]");
        assertEquals(150, vibrator.getMilliseconds());
        bridge.vibrate("not json");
        assertEquals(150, vibrator.getMilliseconds());
    }
}
