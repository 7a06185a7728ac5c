/*
 * Serves the page's own files from the app's assets to a WebView and hands every other navigation
 * to an external app. Requests to the host went.local are answered from assets, with a MIME type
 * looked up in MainActivity.MIME_TYPES. All other requests load normally. Top-level navigations
 * away from went.local become ACTION_VIEW intents, and each page start records its host on the
 * activity.
 */
package app.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.emptyoverlord.went.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Раздача файлов из assets (went.local/...) и открытие остального в браузере. */
public final class AssetWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public AssetWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the host is stored in lastUrl, not the full URL, and a null url stores null.
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // запоминаем хост открываемой страницы
        activity.lastUrl = url != null ? Uri.parse(url).getHost() : null;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning null lets the WebView fetch the request itself, so only went.local is served
        // from assets.
        if (!"went.local".equals(uri.getHost())) return null;
        String path = uri.getPath();
        if (path == null) path = "";
        // путь внутри assets: без ведущих слешей
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') start++;
        // AssetManager paths are relative, so every leading slash is dropped: "/css/app.css"
        // becomes "css/app.css", and "/" or an empty path becomes index.html on the next line.
        String name = path.substring(start);
        if (name.isEmpty()) name = "index.html";
        try {
            int dot = name.lastIndexOf('.');
            // The extension is whatever follows the last dot, so "app.min.js" gives "js". A name
            // with no dot gives "", and any extension without a map entry falls back to
            // application/octet-stream.
            String ext = dot != -1 ? name.substring(dot + 1) : "";
            String mime = MainActivity.MIME_TYPES.get(ext);
            if (mime == null) mime = "application/octet-stream";
            String charset = mime.startsWith("text") || mime.endsWith("json") ? "utf-8" : null;
            WebResourceResponse response = new WebResourceResponse(
                    mime, charset, activity.getAssets().open(name));
            // ответы не кэшируются
            response.setResponseHeaders(Collections.singletonMap("Cache-Control", "no-cache"));
            return response;
        } catch (IOException e) {
            // A missing asset makes open throw, and that becomes a 404 with a short plain-text
            // body.
            return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found",
                    Collections.emptyMap(), new ByteArrayInputStream("нет файла".getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false keeps went.local links inside the WebView. Anything else is handed to
        // another app, and true cancels the WebView's own load, even when startActivity fails and
        // the exception is dropped.
        if ("went.local".equals(request.getUrl().getHost())) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (Exception ignored) { }
        return true;
    }
}
