/*
 * Exercises the rules behind the jobs: merge countdowns from combine rules, refused level-packet
 * requests, extra-reward steps from forced-ad rules and the fullvideo count, channel checks, claim
 * refusals, ad cooldown and ad errors, server failures, the task amount near 300, failed 2048
 * reports and the daily reset. Each test sets GameServer fields before start so that the loaded
 * configs carry them.
 */
package com.valrera.android.xsbusi;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valrera.android.stubs.AdNetwork;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths that the jobs rest on. */
public class RedPacketRulesTest extends SdkTestBase {
    @Test
    public void mergeCountdownFollowsTheCombineRules() throws Exception {
        server.combineRules = "[{times:[0,0],rate:3}]";
        start();
        // Rate 3 for the first packet and at its reset (taken before the claimed count rises), then 2 with no rule.
        int[] merges = {3, 3, 2};
        for (int i = 0; i < merges.length; i++) {
            for (int merge = 0; merge < merges[i]; merge++) {
                service.reportSynthetic();
            }
            JSONObject config = next("redpacket_config").getJSONObject("config");
            // times numbers the packets from 1, and only the first comes from source 7, the later
            // ones from source 1.
            assertEquals(i + 1, config.getIntValue("times"));
            assertEquals(i == 0 ? 7 : 1, config.getIntValue("realSource"));
        }
        // No fourth packet appears, since the loop reports no further merges.
        assertNull(poll("redpacket_config", 300));
    }

    @Test
    public void levelPacketRequestsThatAreRefused() throws Exception {
        // Before start no config has loaded, so the request is refused with the config-read
        // failure message.
        service.getWinRewardConfig(1);
        assertEquals("红包配置读取失败", next("redpacket_config").getString("msg"));
        start();
        service.getWinRewardConfig(7);
        service.getWinRewardConfig(7);
        // Two quick requests for 7 yield one reply; the second gets no callback within 300 ms.
        assertEquals(0, next("redpacket_config").getIntValue("code"));
        assertNull(poll("redpacket_config", 300));
        // Once that packet has been shown, a third request is refused as an already claimed
        // newcomer reward.
        service.getWinRewardConfig(7);
        assertEquals("您已领取过新人奖励", next("redpacket_config").getString("msg"));
    }

    @Test
    public void extraRewardStepsThroughTheRuleRatesAndTheFullVideoCount() throws Exception {
        // Forced rule with times [2,-1] and rates [2,3], plus fullvideo 6; over eight packets the
        // extra reward lands on packets 3, 6 and 8, the first two as full videos.
        server.forceCfgs = "[{times:[2,-1],rate:[2,3]}]";
        server.fullvideo = 6;
        start();
        StringBuilder extra = new StringBuilder();
        for (int times = 1; times <= 8; times++) {
            JSONObject config = packet(times == 1 ? 7 : 1);
            if (config.getBooleanValue("hasExtraRewardv2")) {
                extra.append(times).append(config.getBooleanValue("isFullVideo") ? "F " : " ");
            }
        }
        assertEquals("3F 6F 8 ", extra.toString());
    }

    @Test
    public void coopChannelWithoutAttrHasNoExtraReward() throws Exception {
        server.forceCfgs = "[{times:[1,-1],rate:[1]}]";
        server.coopChannel = true;
        start();
        // Coop channel on and attr off, so the first packet has no extra reward despite the forced
        // rule.
        assertFalse(packet(7).getBooleanValue("hasExtraRewardv2"));
    }

    @Test
    public void defaultChannelHasNoExtraReward() throws Exception {
        server.forceCfgs = "[{times:[1,-1],rate:[1]}]";
        Bundle metaData = new Bundle();
        metaData.putString("CHANNEL", "EE_DEFAUL");
        // Robolectric's mutable package info sets the CHANNEL meta-data that
        // ChannelTools.getChannel reads, here EE_DEFAUL.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;
        start();
        assertFalse(packet(7).getBooleanValue("hasExtraRewardv2"));
    }

    @Test
    public void claimsRefusedBeforeTheServer() throws Exception {
        server.huanChongFromGate = 1;
        start();
        // An unknown configId is refused with the not-found message.
        service.getRedPacketReward("unknown", false, null);
        assertEquals("未找到红包配置", next("redpacket_got").getString("msg"));
        JSONObject config = packet(7);
        // The first claim of the source-7 packet succeeds with an empty message.
        assertEquals("", claim(config, false).getString("msg"));
        // Source 7 claims at once without an ad, so the amount is not doubled.
        assertEquals(5f, claim(config, true).getFloatValue("value"), 0);
    }

    @Test
    public void aClaimStillInItsAdIsRefused() throws Exception {
        start();
        JSONObject first = packet(3);
        // This claim waits in a video that is never idled, so claiming the same packet again is
        // refused as still in progress.
        service.getRedPacketReward(first.getString("configId"), true, null);
        packet(3);
        assertEquals("红包正在领取中", claim(first, true).getString("msg"));
    }

    @Test
    public void fullVideoEndedTooSoonIsNotDoubled() throws Exception {
        server.forceCfgs = "[{times:[1,-1],rate:[1]}]";
        AdNetwork.videoSeconds = 5;
        start();
        packet(7);
        JSONObject config = packet(1);
        // The claim passes false for video, yet a full video still runs; idling its five seconds
        // ends it, and the test expects 2.5, not a doubled amount.
        service.getRedPacketReward(config.getString("configId"), false, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2.5f, next("redpacket_got").getFloatValue("value"), 0);
    }

    @Test
    public void adCooldownAndAdError() throws Exception {
        start();
        service.getRedPacketReward(packet(3).getString("configId"), true, null);
        // The first ad starts XSAdSdk's 60-second cooldown on SystemClock.elapsedRealtime, which
        // idleFor advances; at 30 seconds, 30000 is below 60000, so the next claim gets -3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, next("redpacket_got").getIntValue("code"));
        JSONObject second = packet(3);
        assertEquals(-3, claim(second, true).getIntValue("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After 31 more seconds, 61 in all, the cooldown has passed, and with no ad fill the claim
        // gets -2.
        AdNetwork.hasFill = false;
        assertEquals(-2, claim(second, true).getIntValue("code"));
    }

    @Test
    public void serverErrorOrNoDataKeepsThePacketAndSuccessDropsIt() throws Exception {
        start();
        JSONObject first = packet(3);
        JSONObject second = packet(3);
        // Claiming the first packet succeeds and drops it, so a second claim finds no config; the
        // second packet is refused twice with the same server message, so it is kept.
        assertEquals(0, claim(first, false).getIntValue("code"));
        assertEquals("未找到红包配置", claim(first, false).getString("msg"));
        assertEquals("packet not shown or already claimed", claim(second, false).getString("msg"));
        assertEquals("packet not shown or already claimed", claim(second, false).getString("msg"));

        JSONObject third = packet(3);
        // A second server on a free loopback port answers code 0 with no data; serverUrl is
        // pointed at it, trailing '/' included.
        HttpServer noData = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noData.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        XSBusi.serverUrl = "http://" + noData.getAddress().getHostString() + ":" + noData.getAddress().getPort() + "/";
        try {
            // The reply without data is reported as a network failure and keeps the packet, so the
            // retry fails with -1 again.
            assertEquals("网络请求失败，请检查您的网络链接", claim(third, false).getString("msg"));
            assertEquals(-1, claim(third, false).getIntValue("code"));
        } finally {
            noData.stop(0);
        }
    }

    @Test
    public void taskPacketShowsACentJustBelow300() throws Exception {
        server = new GameServer(285);
        start();
        service.getAchiveTaskRewardConfig(0, null);
        claim(next("config_task").getJSONObject("config"), false);
        service.getAchiveTaskRewardConfig(1, null);
        // Starting from 285, after the index 0 task packet is claimed the test expects the index 1
        // task packet to show 0.01.
        assertEquals(0.01f, next("config_task").getJSONObject("config").getFloatValue("value"), 0);
    }

    @Test
    public void failed2048ReportKeepsTheCount() throws Exception {
        start();
        server.stop();
        service.add2048Count();
        next("synthetic_count");
        // With the server stopped, synthetic_count still arrives, but the 2048 count stays 0
        // because it is raised only after the server accepts.
        assertEquals(0, service.get2048Count());
    }

    @Test
    public void newDayClearsTheDailyCounts() throws Exception {
        server.antiTagFromGate = 1;
        start();
        packet(7);
        service.add2048Count();
        await(() -> DataCenter.getString("key_bear_date", null) != null);
        assertTrue(service.getAntiMode());
        assertEquals(1, service.getDaily2048Count());
        // Dates are stored as yy-MM-dd; writing the date from 86400000 ms (24 hours) ago into both
        // keys makes the next reads treat today as a new day, clearing anti mode and the daily
        // counts.
        String yesterday = new SimpleDateFormat("yy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        DataCenter.putString("SUC_DAILY_DATE", yesterday);
        DataCenter.putString("key_bear_date", yesterday);
        assertFalse(service.getAntiMode());
        assertEquals(0, service.getDailySUCCount());
        assertEquals(0, service.getDaily2048Count());
    }
}
