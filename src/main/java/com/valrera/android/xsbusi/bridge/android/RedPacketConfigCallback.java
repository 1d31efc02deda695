/*
 * Callback that receives a red-packet config request's result, as JobsTest passes to
 * getAchiveTaskRewardConfig.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.RedPacketConfigResult;

public interface RedPacketConfigCallback {
    void onRedPacketConfigGet(RedPacketConfigResult result);
}
