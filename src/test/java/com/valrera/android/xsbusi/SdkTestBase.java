package com.valrera.android.xsbusi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.stubs.AdNetwork;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;

/**
 * Runs the SDK as the game does: a bridge that records every callback, the server stand-in,
 * and XSBusi.init. The SDK's statics outlive a test, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server = new GameServer();
    protected RedPacketServiceV3 service;
    private boolean started;
    private final BlockingQueue<String[]> callbacks = new LinkedBlockingQueue<>();

    @Before
    public void resetSdk() throws Exception {
        ((Map<?, ?>) staticField(ServiceManager.class, "services").get(null)).clear();
        staticField(XSAdSdk.class, "lastAdTime").set(null, -60000L);
        WithdrawServiceV5.isExpired = true;
        AdNetwork.hasFill = true;
        AdNetwork.videoSeconds = 30;
        BridgeHelper.setBridge((type, data) -> callbacks.add(new String[]{type, data}));
        service = ServiceManager.getService(RedPacketServiceV3.class);
    }

    @After
    public void stopServer() {
        if (started) {
            server.stop();
        }
    }

    private static Field staticField(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the server stand-in and the SDK, and waits until both configs have loaded. */
    protected void start() throws Exception {
        XSBusi.init(RuntimeEnvironment.getApplication(), server.start());
        started = true;
        await(() -> service.isConfigReady() && ServiceManager.getService(InitConfigService.class).getData() != null);
    }

    /** Waits up to 5 s for what a background request writes after its callback. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /** The data of the next bridge callback of this type; other callbacks before it are skipped. */
    protected JSONObject next(String type) throws InterruptedException {
        String data = poll(type, 5000);
        assertNotNull("no " + type, data);
        return JSON.parseObject(data);
    }

    /** The data of the next callback of this type within the time, or null. */
    protected String poll(String type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (String[] callback; (callback = callbacks.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (callback[0].equals(type)) {
                return callback[1];
            }
        }
        return null;
    }

    /** Asks for a packet of this source and returns its config. */
    protected JSONObject packet(int source) throws InterruptedException {
        service.getWinRewardConfig(source);
        return next("redpacket_config").getJSONObject("config");
    }

    /** Claims a packet with no callback and returns the bridge's result. */
    protected JSONObject claim(JSONObject config, boolean videoComplete) throws InterruptedException {
        service.getRedPacketReward(config.getString("configId"), videoComplete, null);
        return next("redpacket_got");
    }
}
