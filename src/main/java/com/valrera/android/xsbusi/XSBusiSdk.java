/*
 * Static calls the game makes to read flags and limits from the loaded init config, the stored
 * balance and the claimed count, and to push the balance to the game over the bridge. Before the
 * init config loads, each flag reads false and getWSLimit reads 0.
 */
package com.valrera.android.xsbusi;

import com.google.gson.Gson;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import java.util.HashMap;
import java.util.Map;

public class XSBusiSdk {
    public static void onScore(int score) {
        XSSdk.onEvent("score", String.valueOf(score));
    }

    private static InitConfig.Data initConfig() {
        return ServiceManager.getService(InitConfigService.class).getData();
    }

    public static boolean isCoopChannel() {
        return initConfig() != null && initConfig().coopChannel;
    }

    public static boolean hasAttr() {
        return initConfig() != null && initConfig().attr;
    }

    public static boolean getForecast() {
        return initConfig() != null && initConfig().forecast;
    }

    public static int getWSLimit() {
        return initConfig() == null ? 0 : initConfig().wsLimit;
    }

    public static String getUserAmount() {
        // The stored balance as float text, e.g. a stored "5" gives "5.0", and a missing or
        // unparsable balance gives "0.0".
        return String.valueOf(ServiceManager.getService(GameDataService.class).getAmount());
    }

    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT();
    }

    public static void refreshAccount() {
        Map<String, Object> map = new HashMap<>();
        map.put("amount", getUserAmount());
        // Sends a refresh_account callback such as {"amount":"5.0"}; a bridge must already be set
        // through BridgeHelper.
        BridgeHelper.getBridge().XSSdkCallback("refresh_account", new Gson().toJson(map));
    }
}
