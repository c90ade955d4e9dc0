// Stand-in for the web cache library ren.yale.android.cachewebviewlib (not served): the app's one cache.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class WebViewCacheInterceptorInst {
    public static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    public void loadUrl(String url, String userAgent) {
        if (interceptor != null)
            interceptor.loadUrl(url, userAgent);
    }
}
