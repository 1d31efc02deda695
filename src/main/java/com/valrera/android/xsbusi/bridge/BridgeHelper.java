/*
 * Holds the bridge that callbacks to the game go through; getBridge returns null until setBridge
 * is called.
 */
package com.valrera.android.xsbusi.bridge;

public class BridgeHelper {
    private static IBridge bridge;

    public static IBridge getBridge() {
        return bridge;
    }

    public static void setBridge(IBridge bridge) {
        BridgeHelper.bridge = bridge;
    }
}
