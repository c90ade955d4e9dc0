/*
 * Sets up the whole process for the H5 game shell. When the process starts, onCreate records the
 * singleton, asks DeviceIdHelper for device IDs and reads the "gamedata" asset together with the
 * channel string. It then turns on at most one of two ad configurations and prepares the WebView
 * cache and the X5 environment. The fields that loadGameData fills are read later by
 * SplashActivity and MainActivity, which also add and remove themselves in the shared static
 * activity list so that finishAll can close them together.
 */
package com.fenterex.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.qq.gdt.action.GDTAction;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import unnamed.ApkChannelReader;
import unnamed.DeviceIdHelper;
import unnamed.StartupInitializer;

public class App extends Application {
    /**
     * Static and unsynchronized; the activities here add and remove themselves only from lifecycle
     * callbacks, which run on the main thread.
     */
    public static List<Activity> activities = new ArrayList<>();
    /**
     * Set at the start of onCreate and null before that, so getInstance must not be used from
     * attachBaseContext.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public String gdtSecretKey;
    public String jrttId;
    public String jrttChannel;
    public String gameName;
    /**
     * Dotted channel string; loadGameData fills it, MainActivity reads parts 2 and 3 of it, and
     * SplashActivity sends it whole.
     */
    public String refer = "";
    public String gdtActionSetID;
    /**
     * Both flags stay false unless loadGameData finds all the values its branch needs;
     * MainActivity checks them before logging anything.
     */
    public boolean gdtSdkInitialized = false;
    public boolean isJrttInitialized = false;

    @SuppressLint("PrivateApi")
    public static void disableHiddenApiWarning() {
        // Returns early below Android 9, the release that brought in hidden API restrictions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return;

        // Make the hidden constructor accessible and mark the hidden API
        // warning as already shown on the current ActivityThread.

        try {
            // Each try swallows any Throwable, so a class, method or field missing on some Android
            // build only skips that step.
            Class<?> packageParserPackage = Class.forName("android.content.pm.PackageParser$Package");
            packageParserPackage.getDeclaredConstructor(String.class).setAccessible(true);
        } catch (Throwable ex) {
        }

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);

            // currentActivityThread is static, hence invoke(null); the object it returns is the
            // one whose field is set to true below.
            Object thread = currentActivityThread.invoke(null);
            Field hiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            hiddenApiWarningShown.setAccessible(true);
            hiddenApiWarningShown.setBoolean(thread, true);
        } catch (Throwable ex) {
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Calls finish on each non-null entry and then empties the list. onDestroy, and so
     * removeActivity, runs after finish returns rather than inside this loop, so the list isn't
     * changed while it is iterated.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (activity != null)
                activity.finish();
        }
        activities.clear();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Runs before onCreate; any Throwable is printed and startup carries on.
            JLibrary.InitEntry(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel read from the APK under "lk_sy_android" wins, and the asset's "refer" property
     * is used only when that read is empty. An IOException from the asset is printed, and the
     * fields keep their earlier values.
     */
    public final void loadGameData() {
        try (InputStream inputStream = getResources().getAssets().open("gamedata")) {
            Properties properties = new Properties();
            properties.load(inputStream);

            refer = ApkChannelReader.read(new File(getPackageCodePath()), "lk_sy_android", "");
            if (TextUtils.isEmpty(refer)) {
                refer = properties.getProperty("refer");
            }
            // Example: "a.85.c.d" gives part 1 "85" and takes the GDT branch, while "a.86.c.d"
            // takes the jrtt branch. Any other value turns on neither branch.
            String[] referParts = refer.split("\\.");
            if ("85".equals(referParts[1])) {
                gdtActionSetID = properties.getProperty("gdtActionSetID");
                gdtSecretKey = properties.getProperty("gdtSecretKey");
                // GDTAction.init runs only when both keys exist; otherwise gdtSdkInitialized stays
                // false.
                if (gdtActionSetID != null && gdtSecretKey != null) {
                    GDTAction.init(this, gdtActionSetID, gdtSecretKey);
                    disableHiddenApiWarning();
                    gdtSdkInitialized = true;
                }
            } else if ("86".equals(referParts[1])) {
                jrttId = properties.getProperty("jrtt_ID");
                jrttChannel = properties.getProperty("jrtt_Channel");
                gameName = properties.getProperty("gameName");

                if (jrttId != null && jrttChannel != null && gameName != null) {
                    // Only records that all three values are present; the SDK itself is started
                    // later by MainActivity.initAppLog.
                    isJrttInitialized = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void initWebViewCache() {
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // 1024 * 1024 * 2000 = 2,097,152,000 bytes, about 2000 MB. That is still below
        // Integer.MAX_VALUE (2,147,483,647), so the int product doesn't overflow.
        builder.setCachePath(new File(getExternalCacheDir(), "LSH5Cache"))
                .setCacheSize(1024 * 1024 * 2000)
                .setDebug(false);
        // Shared instance; MainActivity also calls loadUrl on it on devices older than Android
        // 5.0.
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        try {
            // Any Throwable is printed, so a failed ID lookup doesn't stop startup.
            new DeviceIdHelper(null).getDeviceIds(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Must come before any activity starts, because refer and the two flags are read from
        // them.
        loadGameData();

        initWebViewCache();

        QbSdk.initX5Environment(getApplicationContext(), null);

        StartupInitializer.init(this);
    }
}
