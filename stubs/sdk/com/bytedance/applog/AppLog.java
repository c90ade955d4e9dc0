// Stand-in for ByteDance AppLog (an ad service, not served): logs what it receives.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    public static void setEnableLog(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        Log.i("AppLog", "init " + config.appId + " " + config.channel);
    }
}
