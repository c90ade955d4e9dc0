/*
 * Startup screen that gates the way into MainActivity. onCreate shows a spinning progress image
 * and checks storage and phone-state permissions. activate then posts an encrypted JSON of device
 * and app details to the activation endpoint on a background thread. From the decrypted reply it
 * takes the ad-log switch, the game URL and the notice and window messages, and passes the
 * optional update config to UpdateChecker, whose callback schedules the move to MainActivity. A
 * non-200 reply or any exception shows a tap-to-retry message that runs activate again.
 */
package com.fenterex.h5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DeviceIdHelper;
import unnamed.DeviceInfo;
import unnamed.RequestCrypto;
import unnamed.ResourceUtil;
import unnamed.UpdateChecker;

public class SplashActivity extends Activity {

    public ImageView progressView;
    public TextView messageView;
    public Handler handler;
    public AnimationSet progressAnimation;

    public SplashActivity() {
        // Bound to the main looper at construction, so the network thread can post UI work through
        // it.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Safe to call from any thread, because it only posts to the main handler. After 3000 ms it
     * starts MainActivity with the given extras and finishes, and the finish override adds the
     * fade transition.
     */
    public final void gotoMain(boolean logAds, String url, String notice, String window) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(MainActivity.createIntent(SplashActivity.this, logAds, url, notice, window));
                SplashActivity.this.finish();
            }
        }, 3000);
    }

    public final void initAnimation() {
        progressView = findViewById(ResourceUtil.getId(this, "iv_pro"));
        messageView = findViewById(ResourceUtil.getId(this, "tv_msg"));

        progressAnimation = new AnimationSet(true);
        // Spins around the view's centre from 0 to 359 degrees.
        RotateAnimation ra = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);//无限循环正数表示执行次数
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);//从全透明到全不透明
        aa.setDuration(2000);//执行时间
        aa.setRepeatCount(0); //重复次数
        aa.setFillAfter(true); //动画结束后保留结束状态

        // Under the shared LinearInterpolator the rotation repeats forever at 1 s per turn, while
        // the fade-in plays once over 2 s and keeps its end state.
        progressAnimation.setFillAfter(true);
        progressAnimation.addAnimation(ra);
        progressAnimation.addAnimation(aa);
        progressAnimation.setInterpolator(new LinearInterpolator());

        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(progressAnimation);

        // Called after the spinner starts, so it keeps turning while permissions are asked and the
        // request runs.
        checkPermissions();
    }

    public final void showLoadFailed() {
        // Called from the network thread, so it posts itself to the main thread and returns. The
        // UI calls below then run only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::showLoadFailed);
            return;
        }
        Toast.makeText(this, "加载失败...", Toast.LENGTH_SHORT).show();
        messageView.setText("加载失败，请点我重试....");
        messageView.setVisibility(View.VISIBLE);
        // Tapping hides the message, calls activate again and restarts the spinner when its
        // animation was cleared.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageView.setVisibility(View.INVISIBLE);

                activate();

                if (progressView.getAnimation() == null) {
                    if (progressAnimation != null) {
                        progressView.startAnimation(progressAnimation);
                    }
                }
                progressView.setVisibility(View.VISIBLE);
            }
        });
        // Clearing the animation here makes the retry tap's getAnimation check see null, so the
        // spinner restarts.
        progressView.setVisibility(View.INVISIBLE);
        if (progressView.getAnimation() != null)
            progressView.clearAnimation();
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after every finish, including the ones from gotoMain and from the exit button.
        overridePendingTransition(ResourceUtil.getAnim(this, "fade_in"), ResourceUtil.getAnim(this, "fade_out"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayout(this, "activity_splash"));

        App.getInstance().addActivity(this);

        initAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code passed in checkPermissions.
        if (requestCode == 1638) {
            ArrayList<String> needPerms = new ArrayList<>();
            // permissions and grantResults are parallel arrays. An interrupted request gives empty
            // arrays, which leads to activate.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    needPerms.add(permissions[i]);
            }

            if (needPerms.size() != 0) {
                // A storage denial blocks progress. The dialog can't be cancelled: its positive
                // button asks again through checkPermissions and its negative button finishes the
                // activity. A denial of phone state alone still goes on to activate.
                if (needPerms.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || needPerms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setMessage("由于游戏需要存储数据，需要您授权\"存储权限\"才能继续进行游戏")
                            .setCancelable(false)
                            .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissions();
                                }
                            })
                            .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SplashActivity.this.finish();
                                }
                            }).show();
                } else {
                    activate();
                }
            } else {
                activate();
            }
        }
    }

    public final void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and later only the permissions still denied are requested. Below that,
            // or when all are granted, it goes straight to activate.
            String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            ArrayList<String> needPerms = new ArrayList<>();
            for (String perm : perms) {
                if (checkPermission(perm, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                    needPerms.add(perm);
                }
            }
            if (needPerms.size() != 0) {
                requestPermissions(needPerms.toArray(new String[]{}), 1638);
                return;
            }
        }

        activate();
    }

    public final void activate() {
        // Network I/O must run off the main thread on Android. Each call, including each retry,
        // starts a new thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://sdk-api.gamehost.example/active");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setInstanceFollowRedirects(true);
                    conn.connect();

                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    RequestCrypto crypto = new RequestCrypto();
                    // buildParams JSON is encrypted by RequestCrypto and written as
                    // String.getBytes() in the platform default charset.
                    out.write(crypto.encrypt(buildParams(SplashActivity.this)).getBytes());
                    out.flush();
                    out.close();

                    // Only status 200 goes on, and the same crypto instance decrypts the reply.
                    // Any other status shows the retry UI.
                    if (conn.getResponseCode() == 200) {
                        String encrypted = readStream(conn.getInputStream());

                        // "data", "data.tj.ad_log" and "data.url" are required; a missing one
                        // throws JSONException, which lands in the catch and the retry UI.
                        // "update" and "ad" are optional.
                        JSONObject result = new JSONObject(crypto.decrypt(encrypted)).getJSONObject("data");
                        String updateConfig = result.optString("update", "");

                        String adLog = result.getJSONObject("tj").getString("ad_log");
                        // Only "2" turns logging off: "1" gives true and "2" gives false.
                        boolean logAds = !("2".equals(adLog));

                        JSONObject urls = result.getJSONObject("url");

                        // An empty "update" passes null to UpdateChecker. gotoMain runs only
                        // through the callback given here.
                        UpdateChecker.check(SplashActivity.this, TextUtils.isEmpty(updateConfig) ? null : new JSONObject(updateConfig),
                                () -> gotoMain(logAds, result.optString("ad"), urls.optString("notice"), urls.optString("window")));
                    } else {
                        showLoadFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailed();
                } finally {
                    // Disconnects on every path: success, failure status or exception.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads to the end in 1 KB chunks and decodes with the default charset. Any read error is
     * printed and gives null.
     */
    public static String readStream(InputStream inputStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
            bout.close();
            inputStream.close();

            return new String(bout.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public static String buildParams(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("refer", App.getInstance().refer);
        // Unix time in whole seconds as a string, for example 12345678 ms becomes "12345".
        map.put("time", (System.currentTimeMillis() / 1000) + "");
        map.put("dev", DeviceInfo.getDeviceId(context));
        map.put("mac", DeviceInfo.getMac(context));
        map.put("imei", DeviceInfo.getImei(context));
        map.put("imei2", DeviceInfo.getImei2(context));
        map.put("brand", DeviceInfo.getBrand());
        map.put("mode", DeviceInfo.getModel());
        map.put("wpi", DeviceInfo.getScreenWidth(context));
        map.put("hpi", DeviceInfo.getScreenHeight(context));
        map.put("osver", DeviceInfo.getOsVersion());
        map.put("sver", DeviceInfo.getSdkVersion());
        map.put("pver", DeviceInfo.getPackageVersion(context));
        map.put("dpgn", context.getPackageName());
        map.put("phone", DeviceInfo.getPhoneNumber(context));
        map.put("nwk", DeviceInfo.getNetworkType(context));
        map.put("ssid", DeviceInfo.getSsid(context));
        map.put("bssid", DeviceInfo.getBssid(context));
        map.put("tzone", DeviceInfo.getTimeZone());
        map.put("gname", DeviceInfo.getAppName(context));
        // Repeats the same endpoint URL that activate posts to.
        map.put("host", "http://sdk-api.gamehost.example/active");
        map.put("ip_lan", DeviceInfo.getLanIp(context));
        map.put("proid", DeviceInfo.getProductId());
        map.put("oaid", DeviceIdHelper.getOaid(context));
        map.put("vaid", DeviceIdHelper.vaid);
        map.put("aaid", DeviceIdHelper.aaid);
        map.put("android_id", DeviceInfo.getAndroidId(context));
        map.put("signature_md5", DeviceInfo.getSignature(context, "MD5"));

        return new JSONObject(map).toString();
    }
}
