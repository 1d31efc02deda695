/*
 * Callback that receives the outcome of one red-packet reward claim.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;

public interface RewardCallback {
    void onRedPacketReward(RedPacketRewardResult result);
}
