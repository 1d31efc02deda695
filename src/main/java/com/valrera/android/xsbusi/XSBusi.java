package com.valrera.android.xsbusi;

import android.content.Context;

import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * The start that the game calls: it keeps the application context and the game server's URL
 * (which ends in '/'), then loads the init config and the red-packet config.
 */
public class XSBusi {
    public static Context context;
    public static String serverUrl;

    public static void init(Context context, String serverUrl) {
        XSBusi.context = context.getApplicationContext();
        XSBusi.serverUrl = serverUrl;
        ServiceManager.getService(InitConfigService.class).updateConfig();
        ServiceManager.getService(RedPacketServiceV3.class).updateConfig();
    }
}
