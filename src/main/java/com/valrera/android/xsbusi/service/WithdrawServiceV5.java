/*
 * Fetches the withdraw config and sends it to the game as a withdraw_config callback. The static
 * flag starts true, so the first request fetches; a successful fetch clears the flag and then
 * sends, and later requests resend the cached config until the flag is set again.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.module.WithdrawConfig;

public class WithdrawServiceV5 extends BaseService<WithdrawConfig> {
    /**
     * Set after each reward or 2048 merge, so the next request fetches the config again.
     */
    public static boolean isExpired = true;

    @Override
    protected boolean isExpired() {
        return isExpired;
    }

    @Override
    protected String getRequestAction() {
        return "xigua/withdraw/config/v5";
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        // The flag is cleared before sending, so a request made during the send reuses this config
        // instead of fetching.
        isExpired = false;
        sendWithdrawConfig();
    }

    public void getWithdrawConfig() {
        if (isExpired) {
            updateConfig();
        } else {
            sendWithdrawConfig();
        }
    }

    public void check300Withdraw() {
        // getUserAmount gives text such as "305.0"; any balance of 300 or more sends the config,
        // so 305 does and 299.99 does not.
        if (Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300) {
            getWithdrawConfig();
        }
    }

    private void sendWithdrawConfig() {
        BridgeHelper.getBridge().XSSdkCallback("withdraw_config", JSON.toJSONString(config));
    }
}
