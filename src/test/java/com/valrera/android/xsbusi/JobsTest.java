/*
 * Checks each job the game calls against the GameServer, reading results from bridge callbacks and
 * from the service's getters. The service, server, start and the claim, packet, next, poll and
 * await helpers are inherited from SdkTestBase.
 */
package com.valrera.android.xsbusi;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test for each job that the game calls. */
public class JobsTest extends SdkTestBase {
    @Test
    public void startLoadsTheRedPacketConfig() throws Exception {
        // Before start the red-packet config has not loaded.
        assertFalse(service.isConfigReady());
        start();
        assertTrue(service.isConfigReady());
        // Index 1 reads 0.5 from the loaded config, and index 3 reads 0.
        assertEquals(0.5f, service.getAchiveTaskRewardValue(1), 0);
        assertEquals(0f, service.getAchiveTaskRewardValue(3), 0);
    }

    @Test
    public void everySecondMergeAsksForTheFirstPacket() throws Exception {
        start();
        service.reportSynthetic();
        // One merge brings no packet within 300 ms; the second brings it, with realSource 7 for
        // the first packet.
        assertNull(poll("redpacket_config", 300));
        service.reportSynthetic();
        JSONObject config = next("redpacket_config").getJSONObject("config");
        assertEquals(7, config.getIntValue("realSource"));
        assertEquals(2, service.getEliminateCount());
    }

    @Test
    public void claimPaysTheLevelPacket() throws Exception {
        start();
        service.getWinRewardConfig();
        JSONObject result = next("redpacket_config");
        assertEquals(0, result.getIntValue("code"));
        JSONObject config = result.getJSONObject("config");
        // The level packet is worth 5, and level 1, 9 to the next level and one daily claim are
        // already counted before the claim.
        assertEquals(5f, config.getFloatValue("value"), 0);
        assertEquals(1, service.getUserLevel());
        assertEquals(9, service.getNextLevelCount());
        assertEquals(1, service.getDailySUCCount());
        JSONObject got = claim(config, false);
        assertEquals(0, got.getIntValue("code"));
        assertEquals(5f, got.getFloatValue("value"), 0);
        // The claim stores the server's balance, which getUserAmount reads back as "5.0".
        assertEquals("5.0", XSBusiSdk.getUserAmount());
    }

    @Test
    public void taskPacketIsShownAndClaimed() throws Exception {
        start();
        BlockingQueue<RedPacketConfigResult> results = new ArrayBlockingQueue<>(1);
        // With a callback passed, the config arrives through it, and its value matches
        // getAchiveTaskRewardValue for index 2.
        service.getAchiveTaskRewardConfig(2, results::add);
        RedPacketConfigResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(1f, result.config.value, 0);
        assertEquals(1f, service.getAchiveTaskRewardValue(2), 0);
        service.getRedPacketReward(result.config.configId, false, null);
        assertEquals(1f, next("redpacket_got").getFloatValue("value"), 0);
    }

    @Test
    public void merged2048IsCountedAfterTheServerAccepts() throws Exception {
        start();
        service.add2048Count();
        next("synthetic_count");
        assertEquals(1, service.get2048Count());
        // The daily count is read only after key_bear_date has been written, which happens some
        // time after the synthetic_count callback.
        await(() -> DataCenter.getString("key_bear_date", null) != null);
        assertEquals(1, service.getDaily2048Count());
        // sub2048Count lowers the count by the given amount, here from 1 to 0.
        service.sub2048Count(1);
        assertEquals(0, service.get2048Count());
    }

    @Test
    public void antiModeFollowsTheServer() throws Exception {
        // With the server returning antiTag 1, anti mode is still off right after start and turns
        // on once a source-7 packet arrives.
        server.antiTagFromGate = 1;
        start();
        assertFalse(service.getAntiMode());
        packet(7);
        assertTrue(service.getAntiMode());
    }

    @Test
    public void rewardVideoDoublesTheClaim() throws Exception {
        start();
        JSONObject config = packet(3);
        service.getRedPacketReward(config.getString("configId"), true, null);
        // Idling 30 seconds ends the reward video, and the test expects a paid value of 0.6 for
        // this source-3 packet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0.6f, next("redpacket_got").getFloatValue("value"), 0.001);
    }

    @Test
    public void eventsGoToTheLog() throws Exception {
        start();
        claim(packet(7), false);
        // Clearing the log after one claim of 5.0 leaves only the two events below, each logged as
        // key, space and JSON value.
        ShadowLog.clear();
        service.reportRedAmount();
        service.onRedPacketEvent("RP_SHOW", 7);
        assertEquals("[Main_PR_05 {\"amount\":\"5.0\",\"redCount\":1}, RP_SHOW {\"source\":\"7\",\"red\":\"5.0\"}]",
                ShadowLog.getLogsForTag("XSSdk").stream().map(log -> log.msg).collect(Collectors.toList()).toString());
    }

    @Test
    public void withdrawConfigFollowsAClaimAt300() throws Exception {
        // With the server built with 300, a source-7 claim should leave a withdraw_config callback
        // whose balance reads "305.00", above WithdrawServiceV5's 300 threshold.
        server = new GameServer(300);
        start();
        claim(packet(7), false);
        assertEquals("305.00", next("withdraw_config").getJSONObject("data").getString("balance"));
    }
}
