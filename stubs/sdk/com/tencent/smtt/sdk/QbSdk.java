// Stand-in for Tencent's X5 web engine (not served): no X5 core is installed, so the system web view serves.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null)
            callback.onViewInitFinished(false);
    }
}
