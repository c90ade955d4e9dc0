// Stand-in for Tencent's X5 web view (not served): without an X5 core it is the system web view.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
