package com.valrera.android.stubs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * Stand-in for the ad network that XSAdSdk hands its ads to. It plays no video: it reports
 * the ad as playing at once and as over when the video's length has passed on the main looper,
 * or reports an error while it has no fill.
 */
public class AdNetwork {
    public static boolean hasFill = true;
    public static long videoSeconds = 30;

    public static void play(AdData adData, final XSAdSdk.VideoRewardCallback callback) {
        if (!hasFill) {
            callback.onAdError();
            return;
        }
        Log.i("AdNetwork", "playing " + adData.getType());
        callback.onAdPlay();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAdOver();
            }
        }, videoSeconds * 1000);
    }
}
