/*
 * Logs each event at info level under the XSSdk tag as key, a space, then value.
 */
package com.valrera.android.xsbusi;

import android.util.Log;

public class XSSdk {
    private static final String TAG = "XSSdk";

    public static void onEvent(String key, String value) {
        Log.i(TAG, key + " " + value);
    }
}
