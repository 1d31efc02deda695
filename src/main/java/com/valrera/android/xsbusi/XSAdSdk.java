package com.valrera.android.xsbusi;

import android.os.SystemClock;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.stubs.AdNetwork;

public class XSAdSdk {
    private static final long AD_CD_MILLIS = 60 * 1000;
    /**
     * When the last ad started, in SystemClock.elapsedRealtime(); set so that the first ad is never in cooldown.
     */
    private static long lastAdTime = -AD_CD_MILLIS;

    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }

    public static void showAd(AdData adData, VideoRewardCallback callback) {
        long now = SystemClock.elapsedRealtime();
        if (!adData.isCdIgnor() && now - lastAdTime < AD_CD_MILLIS) {
            callback.onAdCD();
            return;
        }
        lastAdTime = now;
        AdNetwork.play(adData, callback);
    }
}
