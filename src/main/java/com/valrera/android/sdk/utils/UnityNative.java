/*
 * Static entry points that forward game events to XSSdk.onEvent, which logs them; OnEvent sends an
 * empty value.
 */
package com.valrera.android.sdk.utils;

import com.valrera.android.xsbusi.XSSdk;

public class UnityNative {
    public static void OnEvent(String key) {
        XSSdk.onEvent(key, "");
    }

    public static void OnEventString(String key, String value) {
        XSSdk.onEvent(key, value);
    }
}
