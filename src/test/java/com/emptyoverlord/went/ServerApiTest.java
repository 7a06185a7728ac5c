package com.emptyoverlord.went;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import app.bridge.JsBridge;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServerApiTest extends AppTest {

    @Before
    public void pointTheAppAtTheServer() {
        System.setProperty("went.api", base());
    }

    @After
    public void forgetTheServer() {
        System.clearProperty("went.api");
    }

    private SharedPreferences prefs() {
        return activity.getPrefs();
    }

    @Test
    public void apiCallSendsTheTokenAndHandsTheAnswerToThePage() throws Exception {
        prefs().edit().putString("token", "t1").apply();
        answer = "{\"n\":1}".getBytes(StandardCharsets.UTF_8);
        bridge.api(5, "PUT", "/api/notes", "{\"n\":1}");
        settle();
        assertEquals("Bearer t1", lastAuth);
        assertEquals("{\"n\":1}", lastBody);
        assertEquals(page("api", "5,200,\"{\\\"n\\\":1}\""), js());
    }

    @Test
    public void unauthorizedAnswerSignsOut() throws Exception {
        prefs().edit().putString("token", "old").putString("user", "{}").apply();
        status = 401;
        answer = "{\"error\":\"auth\"}".getBytes(StandardCharsets.UTF_8);
        bridge.api(6, "GET", "/api/notes", "");
        settle();
        assertTrue(js().contains("api(6,401,"));
        assertFalse(prefs().contains("token"));
        assertFalse(prefs().contains("user"));
    }

    @Test
    public void loginOpensTheSignInPageWithTheChallenge() throws Exception {
        bridge.login("tr");
        shadowOf(Looper.getMainLooper()).idle();
        String verifier = prefs().getString("pkce_v", null);
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("login.example", uri.getHost());
        assertEquals(prefs().getString("pkce_s", null), uri.getQueryParameter("s"));
        assertEquals("tr", uri.getQueryParameter("l"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                uri.getQueryParameter("c"));
    }

    @Test
    public void returnWithItsStateExchangesTheCodeOnce() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("went", Context.MODE_PRIVATE).edit()
                .putString("pkce_v", "V").putString("pkce_s", "S").apply();
        answer = "{\"token\":\"T\",\"user\":{\"name\":\"Ann\"}}".getBytes(StandardCharsets.UTF_8);
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("went://auth?code=C&state=S"))).setup().get();
        web = shadowOf(activity.webView);
        bridge = (JsBridge) web.getJavascriptInterface("Went");
        settle();
        assertEquals("C", new JSONObject(lastBody).getString("code"));
        assertEquals("V", new JSONObject(lastBody).getString("verifier"));
        assertEquals("T", prefs().getString("token", null));
        assertEquals(page("auth", ""), js());
        activity.lastUrl = "example.org";
        assertEquals("", bridge.takeAuth());
        activity.lastUrl = "went.local";
        JSONObject auth = new JSONObject(bridge.takeAuth());
        assertTrue(auth.getBoolean("ok"));
        assertEquals("Ann", auth.getJSONObject("user").getString("name"));
        assertEquals("", bridge.takeAuth());
    }

    @Test
    public void returnWithAnotherStateExchangesNothing() throws Exception {
        prefs().edit().putString("pkce_v", "V").putString("pkce_s", "S").apply();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("went://auth?code=C&state=X")));
        settle();
        assertEquals(0, requests);
        assertNull(activity.authResult);
    }

    @Test
    public void failedExchangeTellsCodeOrNet() throws Exception {
        prefs().edit().putString("pkce_v", "V").putString("pkce_s", "S").apply();
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("went://auth?code=C&state=S"));
        status = 400;
        activity.onNewIntent(back);
        settle();
        assertEquals("{\"ok\":false,\"error\":\"code\"}", bridge.takeAuth());
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("went.api", "http://127.0.0.1:" + closed.getLocalPort());
        }
        activity.onNewIntent(back);
        settle();
        assertEquals("{\"ok\":false,\"error\":\"net\"}", bridge.takeAuth());
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void accountShowsTheSignedInUserUntilLogout() {
        prefs().edit().putString("token", "T").putString("user", "{\"name\":\"Ann\"}").apply();
        assertEquals("{\"name\":\"Ann\"}", bridge.account());
        activity.lastUrl = "example.org";
        assertEquals("", bridge.account());
        activity.lastUrl = "went.local";
        bridge.logout();
        assertEquals("", bridge.account());
        assertFalse(prefs().contains("user"));
    }
}
