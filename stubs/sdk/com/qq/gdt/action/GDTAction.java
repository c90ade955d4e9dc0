// Stand-in for the GDT ad tracker (an ad service, not served): logs what it receives.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    public static void init(Context context, String actionSetId, String secretKey) {
        Log.i("GDTAction", "init " + actionSetId);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i("GDTAction", action + " " + params);
    }
}
