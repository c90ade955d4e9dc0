/*
 * Checks that GameWebView's client fetches a script through the cache interceptor from a local
 * HTTP server only once, and passes an HTML page back to the web view untouched.
 */
package com.fenterex.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameWebView;

@RunWith(RobolectricTestRunner.class)
public class GameWebViewTest {

    /**
     * A minimal GET request for a subresource: no headers, not main-frame, no redirect or gesture.
     * It is enough for the interceptor to read.
     */
    public static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void staticResourceIsFetchedOnceThenServedFromCache() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 takes any free port. The handler counts every request that reaches it and always
        // answers with the 3-byte body "a=1".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("a=1".getBytes());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebViewClient client = shadowOf(new GameWebView(App.getInstance())).getWebViewClient();
        // The first pass fetches from the server and the second is served from cache, so both read
        // "a=1" while fetches rises only to 1.
        for (int i = 0; i < 2; i++)
            assertEquals("a=1", new String(client.shouldInterceptRequest(null, get(base + "/game.js")).getData().readAllBytes()));
        // Null hands the HTML request back to the web view. The final count of 1 also shows it
        // never reached the server.
        assertNull(client.shouldInterceptRequest(null, get(base + "/index.html")));
        server.stop(0);
        assertEquals(1, fetches.get());
    }
}
