/*
 * Gathers device, network, display and package facts for the app's requests. Most getters run
 * their lookup through read, so a refused permission, a missing service or a null result comes
 * back as "" rather than as an exception. getDeviceId instead makes a random id on first use and
 * keeps it in private preferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the device tells of itself; each getter gives "" where the device refuses.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

    public interface Reader {
        Object read() throws Exception;
    }

    public static String read(Reader reader) {
        try {
            Object value = reader.read();
            // Any Throwable becomes "". That covers a SecurityException for a missing permission
            // and a NullPointerException from an absent manager or network.
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        // On the first call a random UUID is made and saved with apply, which writes in the
        // background. Later calls on the same install read back the same value, which the tests
        // compare against the dev parameter.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    public static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static WifiInfo wifi(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    public static String getMac(Context context) {
        return read(() -> wifi(context).getMacAddress());
    }

    public static String getImei(Context context) {
        // The argument is the SIM slot index: 0 here and 1 in getImei2. Both need phone-state
        // permission, and without it the result is "".
        return read(() -> telephony(context).getImei(0));
    }

    public static String getImei2(Context context) {
        return read(() -> telephony(context).getImei(1));
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageVersion(Context context) {
        return read(() -> context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    }

    public static String getPhoneNumber(Context context) {
        return read(() -> telephony(context).getLine1Number());
    }

    public static String getNetworkType(Context context) {
        // getActiveNetworkInfo gives null with no active network, so the chained call throws
        // inside read and yields "".
        return read(() -> ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName());
    }

    public static String getSsid(Context context) {
        return read(() -> wifi(context).getSSID());
    }

    public static String getBssid(Context context) {
        return read(() -> wifi(context).getBSSID());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAppName(Context context) {
        // Not wrapped in read, so any exception here reaches the caller.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getLanIp(Context context) {
        return read(() -> {
            int ip = wifi(context).getIpAddress();
            // The int holds the address low byte first, so 0x0101A8C0 gives 192.168.1.1. The &
            // 0xff keeps the top byte positive after the signed shift. Zero means no address, and
            // the null it yields becomes "".
            return ip == 0 ? null : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        });
    }

    public static String getProductId() {
        return Build.PRODUCT;
    }

    public static String getAndroidId(Context context) {
        return read(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressWarnings("deprecation")
    public static String getSignature(Context context, String algorithm) {
        return read(() -> {
            // Only the first signing certificate is hashed. A missing package or an unknown
            // algorithm name throws inside read and gives "".
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so -1 gives "ff" and 10 gives
            // "0a". SHA-256 yields 64 characters.
            for (byte b : MessageDigest.getInstance(algorithm).digest(cert))
                hex.append(String.format("%02x", b));
            return hex.toString();
        });
    }
}
