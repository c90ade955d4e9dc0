/*
 * Builds the game's web view with JavaScript and DOM storage enabled. Its client hands every
 * resource request to the shared cache interceptor instance.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * The game's web view: scripts and DOM storage on, resources served through the web cache.
 */
public class GameWebView extends WebView {

    public GameWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
                // A null return lets the web view load the request itself. In the test, a script
                // is fetched once and then served from cache, while an HTML page gets null.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }
        });
    }
}
