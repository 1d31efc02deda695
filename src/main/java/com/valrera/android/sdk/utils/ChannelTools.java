/*
 * Reads the CHANNEL entry from the app's manifest meta-data through the context that XSBusi.init
 * stores, so init must run first or the context is null.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

public class ChannelTools {
    /**
     * The app's CHANNEL meta-data, or null when it has none.
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, which is read the
            // same as a missing entry.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
