/*
 * Runs next at once unless the server's version is above the installed versionCode. Otherwise it
 * shows a dialog on the UI thread that can't be cancelled: its update button opens the url and
 * closes every activity, and its cancel button runs next.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.fenterex.h5.App;

import org.json.JSONObject;

/**
 * Offers the server's newer version: {"version": versionCode, "url": apk address, "msg": text}.
 */
public class UpdateChecker {

    @SuppressWarnings("deprecation")
    public static void check(Activity activity, JSONObject update, Runnable next) {
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // With the installed version unreadable, 0 makes any positive server version count as
            // newer.
            versionCode = 0;
        }
        // optInt reads a missing version as 0, which never beats an installed version of 0 or
        // more. For example, installed 1 against server 1 runs next, while server 2 shows the
        // dialog.
        if (update == null || update.optInt("version") <= versionCode) {
            next.run();
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(update.optString("msg"))
                .setCancelable(false)
                .setPositiveButton("更新", (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.optString("url"))));
                    // next is never run on this path; the test checks that its counter stays
                    // unchanged.
                    App.getInstance().finishAll();
                })
                .setNegativeButton("取消", (dialog, which) -> next.run())
                .show());
    }
}
