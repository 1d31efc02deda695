/*
 * Wraps one private SharedPreferences file that holds the SDK's stored values, such as the
 * balance. Writes use apply, so a read right after sees the new value while the disk write happens
 * later.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

public class DataCenter {
    private static final String PREFS_NAME = "xsbusi_data";

    /**
     * Looked up on each call through XSBusi.context, so every method here needs XSBusi.init to
     * have run.
     */
    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
