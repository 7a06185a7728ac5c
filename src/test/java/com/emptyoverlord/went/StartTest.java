package com.emptyoverlord.went;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import app.bridge.JsBridge;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startsThePageWithItsBridge() {
        assertEquals("https://went.local/", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("Went") instanceof JsBridge);
        assertEquals("went.local", activity.lastUrl);
    }

    @Test
    public void servesAssetsFromWentLocalOnly() throws Exception {
        WebViewClient client = web.getWebViewClient();
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, request("https://went.local/"));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("window.__went"));
        assertEquals(404, client.shouldInterceptRequest(activity.webView, request("https://went.local/none.js"))
                .getStatusCode());
        assertNull(client.shouldInterceptRequest(activity.webView, request("https://example.org/")));
    }

    @Test
    public void opensLinksAwayFromWentLocalInTheBrowser() {
        WebViewClient client = web.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://went.local/a.html")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/x")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/x", started.getDataString());
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void destroyEndsTheWorkerTheEnginesAndThePageCalls() {
        bridge.speak("a", "ru", 1f, 1);
        bridge.listen(2, "ru");
        shadowOf(Looper.getMainLooper()).idle();
        activity.onDestroy();
        assertTrue(activity.worker.isShutdown());
        assertTrue(shadowOf(activity.tts).isShutdown());
        assertTrue(shadowOf(activity.speechRecognizer).isDestroyed());
        activity.runJs("late()");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(js());
    }
}
