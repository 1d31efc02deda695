/*
 * Init-config rule pairing an array of times with an array of rates.
 */
package com.valrera.android.xsbusi.module;

public class AdRule {
    public int[] times;
    public int[] rate;
}
