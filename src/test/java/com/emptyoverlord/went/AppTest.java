package com.emptyoverlord.went;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bridge.JsBridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity set up under Robolectric on went.local, with a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;
    protected ShadowWebView web;
    protected JsBridge bridge;
    protected HttpServer server;
    // what the server answers, and what it last received
    protected volatile int status = 200;
    protected volatile byte[] answer = new byte[0];
    protected volatile CountDownLatch hold;
    protected volatile String lastAuth;
    protected volatile String lastBody;
    protected volatile int requests;

    @Before
    public void startApp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.webView);
        bridge = (JsBridge) web.getJavascriptInterface("Went");
        // what the WebView does when the page starts loading
        web.getWebViewClient().onPageStarted(activity.webView, web.getLastLoadedUrl(), null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests++;
        lastAuth = exchange.getRequestHeaders().getFirst("Authorization");
        lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (hold != null) hold.await(10, SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Lets the worker and the UI thread run until both are quiet. */
    protected void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            activity.worker.submit(() -> { }).get(20, SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected String js() {
        return web.getLastEvaluatedJavascript();
    }

    /** The guarded call of window.__went[name](args) that the app hands to the page. */
    protected static String page(String name, String args) {
        return "window.__went&&window.__went." + name + "&&window.__went." + name + "(" + args + ")";
    }

    /** Marks the page's last script, to show that nothing came after. */
    protected void mark() {
        activity.webView.evaluateJavascript("mark", null);
    }
}
