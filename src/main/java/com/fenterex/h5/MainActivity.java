/*
 * Full-screen host for the game page. It builds a GameWebView, rewrites the launch URL so that its
 * refer carries the app's own last two channel parts, appends the device ID and loads the result.
 * Its options arrive as Intent extras built by createIntent: the ad-logging flag, the URL, and
 * JSON arrays of notice and window messages that are shown as delayed dialogs. Ad events go to
 * AppLog once at creation and to GDTAction on each resume. Each happens only when App set up the
 * matching configuration and the flag is true.
 */
package com.fenterex.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.qq.gdt.action.GDTAction;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import unnamed.DeviceInfo;
import unnamed.GameWebView;
import unnamed.NoticeDialog;

public class MainActivity extends Activity {

    public boolean logAds;
    public String url;
    public WebView webView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Immersive sticky full screen. The system clears the hide flags on some user
        // interactions, so onWindowFocusChanged applies them again.
        this.getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // On Android 9 and later, NEVER keeps the window out of the display cutout area.
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            this.getWindow().setAttributes(lp);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must run before the URL is loaded, because it creates webView.
        initView();

        url = getIntent().getStringExtra("url");

        if (TextUtils.isEmpty(url)) {
            // With no "url" extra, the default game page is used with the app's own refer.
            url = "http://game.gamehost.example/play/h5?refer=" + App.getInstance().refer;
        } else if (url.contains("refer=")) {
            String[] appReferParts = App.getInstance().refer.split("\\.");
            String query = url.substring(url.indexOf("?") + 1);
            String serverRefer = query.substring(query.indexOf("refer=")).split("&")[0];
            String newRefer = serverRefer.split("\\.")[0].trim()
                    + "."
                    + serverRefer.split("\\.")[1].trim()
                    + "."
                    + appReferParts[2].trim()
                    + "."
                    + appReferParts[3].trim();

            query = query.replace(serverRefer, newRefer);

            // Swaps the old query text inside the URL for the rewritten one.
            url = url.replace(url.substring(url.indexOf("?") + 1), query);
        }

        // Joins with "?" when the URL has no query yet and with "&" otherwise, then adds the
        // device ID and "_box=1".
        webView.loadUrl(url + (!url.contains("?") ? "?" : "&") + "dev=" + DeviceInfo.getDeviceId(this) + "&_box=1");

        // Below Android 5.0 the page is also loaded through the cache interceptor with the
        // WebView's user agent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());
        }

        showNotices();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Puts back the same flags set in onCreate each time the window regains focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public final void initView() {
        App.getInstance().addActivity(this);

        // Missing extra defaults to false, which turns off both AppLog setup and GDT action
        // logging.
        logAds = getIntent().getBooleanExtra("a", false);

        if (App.getInstance().isJrttInitialized && logAds) {
            initAppLog();
        }

        webView = new GameWebView(this);

        setContentView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        // Only steps back through the WebView history. With no history the press is ignored and
        // the activity stays open, because super isn't called.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    /**
     * Each non-empty entry of the "notice" array becomes a NoticeDialog posted 2 s later, and each
     * "window" entry one posted 1 s later. Entries in the same array share one delay. A parse
     * error stops only its own array, since each array has its own try.
     */
    public final void showNotices() {
        try {
            String notices = getIntent().getStringExtra("notice");
            if (!TextUtils.isEmpty(notices)) {
                JSONArray noticeArr = new JSONArray(notices);
                for (int i = 0; i < noticeArr.length(); i++) {
                    final String message = noticeArr.getString(i);
                    if (!TextUtils.isEmpty(message)) {
                        webView.postDelayed(() -> new NoticeDialog(MainActivity.this, message).show(), 2000L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String windows = getIntent().getStringExtra("window");
            if (!TextUtils.isEmpty(windows)) {
                JSONArray windowsArr = new JSONArray(windows);
                for (int i = 0; i < windowsArr.length(); i++) {
                    final String message = windowsArr.getString(i);
                    if (!TextUtils.isEmpty(message)) {
                        webView.postDelayed(() -> new NoticeDialog(MainActivity.this, message).show(), 1000L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initAppLog() {
        // Uses the ID and channel that App.loadGameData found non-null before setting
        // isJrttInitialized.
        final InitConfig config = new InitConfig(App.getInstance().jrttId, App.getInstance().jrttChannel);
        config.setUriConfig(0);
        AppLog.setEnableLog(false);
        config.setEnablePlay(true);
        AppLog.init(this, config);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (App.getInstance().gdtSdkInitialized && logAds) {
            try {
                // Sent on every resume, not only the first; any Throwable is printed.
                GDTAction.logAction("START_APP", new JSONObject().put("length_of_stay", 1));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extra keys match the reads in this class. A null string gives a null extra, which
     * TextUtils.isEmpty treats as empty.
     */
    public static Intent createIntent(Context context, boolean logAds, String ad, String notice, String window) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("a", logAds);
        intent.putExtra("url", ad);
        intent.putExtra("notice", notice);
        intent.putExtra("window", window);
        return intent;
    }
}
