// Stand-in for the MSA OAID SDK (a device service, not served): this device has no such service.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
