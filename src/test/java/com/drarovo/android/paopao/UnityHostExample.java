/*
 * Drives the SDK end to end as a game host would: bridge callbacks are queued, and each step waits
 * for the callback type it expects. It claims a packet without a video and with one, claims a task
 * packet, then reports a 2048 merge and prints the counters.
 */
package com.drarovo.android.paopao;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valrera.android.stubs.AdNetwork;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity game's part, as an example: it sets the bridge, starts the SDK against the server
 * stand-in and plays through the jobs. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Filled from the request threads through the bridge and drained by the test thread; being
     * unbounded, it drops no callback.
     */
    private final BlockingQueue<String[]> callbacks = new LinkedBlockingQueue<>();

    @Test
    public void play() throws Exception {
        GameServer server = new GameServer();
        BridgeHelper.setBridge((type, data) -> {
            System.out.println("callback " + type + " " + data);
            callbacks.add(new String[]{type, data});
        });
        // init starts both config loads on their own threads, so the loop below polls every 10 ms
        // until the red-packet config is ready.
        XSBusi.init(RuntimeEnvironment.getApplication(), server.start());
        RedPacketServiceV3 service = ServiceManager.getService(RedPacketServiceV3.class);
        while (!service.isConfigReady()) {
            Thread.sleep(10);
        }

        // false claims without a video, so the reward arrives without idling the main looper.
        service.getRedPacketReward(mergeUntilPacket(service), false, null);
        await("redpacket_got", 5000);

        service.getRedPacketReward(mergeUntilPacket(service), true, null);
        // The reward video ends only once the main looper's clock moves on by the video's length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AdNetwork.videoSeconds));
        await("redpacket_got", 5000);

        // With no callback passed, the task config is read back from the config_task bridge
        // callback.
        service.getAchiveTaskRewardConfig(0, null);
        service.getRedPacketReward(configId(await("config_task", 5000)), false, null);
        await("redpacket_got", 5000);

        service.add2048Count();
        await("synthetic_count", 5000);
        System.out.println("daily claims " + service.getDailySUCCount() + ", level " + service.getUserLevel()
                + ", next level in " + service.getNextLevelCount() + ", merges " + service.getEliminateCount()
                + ", 2048 count " + service.get2048Count());
        server.stop();
    }

    private String mergeUntilPacket(RedPacketServiceV3 service) throws InterruptedException {
        String data;
        // Reports merges one at a time until a redpacket_config callback comes within 300 ms; in
        // JobsTest the first packet comes on the second merge.
        do {
            service.reportSynthetic();
        } while ((data = await("redpacket_config", 300)) == null);
        return configId(data);
    }

    private static String configId(String data) {
        // The configId sits under config in the callback JSON.
        return JSON.parseObject(data).getJSONObject("config").getString("configId");
    }

    /** The data of the next callback of this type, or null when none comes in time. */
    private String await(String type, long millis) throws InterruptedException {
        // Callbacks of other types are thrown away while waiting, and each poll gets the full
        // wait, so the total time can exceed millis.
        for (String[] callback; (callback = callbacks.poll(millis, TimeUnit.MILLISECONDS)) != null; ) {
            if (callback[0].equals(type)) {
                return callback[1];
            }
        }
        return null;
    }
}
