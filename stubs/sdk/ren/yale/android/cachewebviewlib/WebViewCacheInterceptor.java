// Stand-in for the web cache library ren.yale.android.cachewebviewlib (not served): the web view's static
// resources (scripts, styles, images, audio, json) are fetched once into OkHttp's disk cache and then served from it.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebViewCacheInterceptor {
    public static final Set<String> STATIC = Set.of("js", "css", "png", "jpg", "jpeg", "gif", "webp", "mp3", "ogg", "json");

    public final OkHttpClient client;
    public final boolean debug;

    public WebViewCacheInterceptor(Builder builder) {
        debug = builder.debug;
        client = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                        .removeHeader("Pragma").header("Cache-Control", "max-age=31536000").build())
                .build();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        String path = request.getUrl().getPath();
        String extension = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (!"GET".equals(request.getMethod()) || !STATIC.contains(extension))
            return null;
        try {
            Response response = client.newCall(new Request.Builder().url(request.getUrl().toString()).build()).execute();
            if (debug)
                Log.d("WebViewCache", request.getUrl() + (response.networkResponse() == null ? " from cache" : " from network"));
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            MediaType type = response.body().contentType();
            return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(), null, response.body().byteStream());
        } catch (Exception e) {
            return null;
        }
    }

    /** Fetches the page into the cache ahead of the web view. */
    public void loadUrl(String url, String userAgent) {
        new Thread(() -> {
            try {
                client.newCall(new Request.Builder().url(url).header("User-Agent", userAgent).build()).execute().close();
            } catch (IOException e) {
                Log.w("WebViewCache", url, e);
            }
        }).start();
    }

    public static class Builder {
        public File cachePath;
        /**
         * Stays 0 unless setCacheSize is called, which leaves OkHttp's disk cache no room to keep
         * responses; the library's own builder starts at 100 MB.
         */
        public long cacheSize;
        public boolean debug;

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "cache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
