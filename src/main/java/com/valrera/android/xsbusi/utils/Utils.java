/*
 * Lenient parsers that return 0 for null or malformed text, and a rounder to two decimals:
 * formatFloatValue(0.456f) scales to 45.6, rounds to 46 and gives 0.46.
 */
package com.valrera.android.xsbusi.utils;

public class Utils {
    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float formatFloatValue(float value) {
        return Math.round(value * 100) / 100f;
    }
}
