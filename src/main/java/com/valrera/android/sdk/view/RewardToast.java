/*
 * Shows a long toast asking the player to watch the video through for the cash red packet, with
 * wording for a full-screen or a reward video.
 */
package com.valrera.android.sdk.view;

import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;

public class RewardToast {
    public static void showRewardToast(boolean isFullVideo) {
        SafeToast.show(XSBusi.context, isFullVideo ? "请看完全屏视频，领取现金红包" : "请看完激励视频，领取现金红包", Toast.LENGTH_LONG);
    }
}
