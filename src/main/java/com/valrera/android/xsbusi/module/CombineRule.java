/*
 * Init-config rule pairing an array of times with a single rate.
 */
package com.valrera.android.xsbusi.module;

public class CombineRule {
    public int[] times;
    public int rate;
}
