/*
 * Runs the cash red-packet flow: merges count down a quota, and when the quota is met the server
 * is asked for a packet whose reward config is cached by id until the player claims it. A claim
 * may play a rewarded or full-screen video first, then posts the claim and reports the result to a
 * RewardCallback or, without one, to the game bridge. Persistent counters live in DataCenter under
 * the key constants below, and daily ones are cleared when today's yy-MM-dd string from
 * TimeService differs from the stored date. In memory, rewardConfigMap links the config step to
 * the claim step, while rewardDoingMap, DOINGRWARD and rewardTimes stop duplicate requests. The
 * remote RedPacketConfigV2 must be loaded (isConfigReady) before a config can be requested.
 */
package com.valrera.android.xsbusi.service;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {
    private static final String KEY_ANTI_MODE = "anti_mode";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    /**
     * Two-digit-year day key compared with stored date strings; KEY_DAILY_DATE is written by both
     * addDailySUCCount and setAntiMode, so writing either one refreshes the day for both the daily
     * success count and the anti mode.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    private static final String KEY_ALL_SYNTHETIC_COUNT = "all_synthetic_count";
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    private static final String KEY_ELIMINATE_COUNT = "eliminate_count";
    private static final String KEY_2048_COUNT = "2048_count";
    private static final String KEY_BEAR_COUNT = "key_bear_count";
    private static final String KEY_BEAR_DATE = "key_bear_date";


    /**
     * Stored by saveLastForce as "ruleStart_rateIndex_times", the last time hasExtraReward forced
     * an extra reward.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";
    /**
     * Starts true and is set false only in onUpdateConfigSuccess; nothing in this class sets it
     * back to true.
     */
    private boolean expired = true;
    /**
     * Filled when a config request succeeds and emptied of an id only when its claim succeeds, so
     * failed claims can be retried with the same configId.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * configIds whose claim is in flight, from the video through the claim request; every failure,
     * success, ad error and ad cooldown path removes the id again.
     */
    private Set<String> rewardDoingMap = new HashSet<>();
    /**
     * The times value of a level-packet config request in flight, or -1 for none; both callback
     * senders reset it.
     */
    private int DOINGRWARD = -1;
    public String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";
    /**
     * Success count at which the current claim started; a second claim at the same count returns
     * silently until sendRedPacketRewardCallback resets it to -1.
     */
    private int rewardTimes = -1;
    public String KEY_EXTRA_REWARD_COUNT = "EXTRA_REWARD_COUNT";

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }


    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }


    /**
     * Holds how many level packets have been issued; getWinRewardConfig sets it to times when a
     * config request succeeds.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }


    /**
     * Adds one to the persisted count on each call rather than taking a value.
     */
    public void setEliminateCount() {
        DataCenter.putInt(KEY_ELIMINATE_COUNT, getEliminateCount() + 1);
    }

    public int getEliminateCount() {
        return DataCenter.getInt(KEY_ELIMINATE_COUNT, 0);
    }

    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        // Clearing the guard lets a later getWinRewardConfig for the same times go ahead once this
        // result is delivered.
        DOINGRWARD = -1;

        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    //合并红包
    public void reportSynthetic() {
        // Each merge adds one to the score and the eliminate count before the red-packet quota is
        // updated.
        XSBusiSdk.onScore(1);
        //统计合成红包
        this.setEliminateCount();

        // -1 means no quota is stored yet, so the first merge starts from the combine rate less
        // one. With a rate of 3, successive calls store 2, then 1, and the third reaches 0.
        int tempCount = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if (tempCount == -1) {
            tempCount = this.getCombineRateNew() - 1;
        } else {
            tempCount = tempCount - 1;
        }
        // When the quota is used up it is refilled from the current combine rate, and a packet is
        // requested: source 7 if no packet was issued yet, otherwise 1.
        if (tempCount <= 0) { //已合成可领取
            tempCount = this.getCombineRateNew();
            DataCenter.putInt(KEY_REMAINING_COUNT, tempCount);
            DataCenter.putInt(KEY_ALL_SYNTHETIC_COUNT, tempCount);
            this.getWinRewardConfig(getSUCCCOUNT()   <= 0 ? 7 : 1);
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, tempCount);
        }
    }

    //获取合成红包
    public void getWinRewardConfig() {
        // Picks source 1 once any packet was issued and 7 for the very first.
        this.getWinRewardConfig(getSUCCCOUNT() > 0 ? 1 : 7);
    }

    /**
     * Sources 7 and 1 report a level gate numbered by the next packet count; any other source asks
     * for a packet by redPackType. Every path ends in sendWinRedPacketConfigCallback, except a
     * duplicate level request, which returns silently.
     */
    public void getWinRewardConfig(final int source) {

        if (!this.isConfigReady()) {
            this.sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败", null));
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // Next packet number; the stored count only moves to it when the server returns data.
        final int times = getSUCCCOUNT() + 1;
        String action = "";
        if (source == 7 || source == 1) { //关卡红包
            // A second level request for the same packet number while one is pending is dropped
            // with no callback.
            if (times == DOINGRWARD) {
                return;
            }
            DOINGRWARD = times;

            // Source 7 is only valid for the first packet; later requests are refused, and the
            // callback sender also clears DOINGRWARD.
            if (times > 1 && source == 7) { // 有过奖励
                this.sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "您已领取过新人奖励", null));
                return;
            }
            map.put("gateNumber", times);
            map.put("questionId", times);
            action = "xigua/gate/reportV1";
        } else {
            map.put("redPackType", source);
            action = "xigua/redpack/info/show/v1";
        }
        postRequest(action, map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
            }

            @Override
            public void onPostRequestSuccess(String action, RedPacketValue result, String msg) {
                // Counters are updated before reportRedAmount, so the reported redCount already
                // includes this packet.
                if (result.data != null) {
                    setSUCCCount(times);
                    addDailySUCCount();
                    reportRedAmount();
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.realSource = source;
                    // 1001 is what the private claim method checks to route to the gate or redpack
                    // endpoints; realSource keeps the requested source for that choice.
                    config.source = 1001;
                    config.value = Utils.getFloatValue(result.data.amount);

                    config.type = 3;
                    config.antiMode = (result.data.antiTag == 1);
                    //记录今日红包防走秀模式
                    setAntiMode(result.data.antiTag);
                    //获得额外红包
                    config.hasExtraRewardv2 = hasExtraReward(times);


                    // The extra-reward counter and full-video flag are set before the channel
                    // checks below, so they still change when the flag is then cleared.
                    if (config.hasExtraRewardv2) {
                        setExtraRewardCount();
                        config.isFullVideo = isFullVideoMode(times);
                    }
                    // Cooperation channels without attribution, and the EE_DEFAUL channel, never
                    // get the forced extra reward.
                    if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        config.hasExtraRewardv2 = false;
                    }
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        config.hasExtraRewardv2 = false;
                    }

                    GameDataService gds = ServiceManager.getService(GameDataService.class);
                    // The move-down flag is set whenever the game's stored amount is below 300.
                    if (gds.getAmount() < 300) {
                        config.isMoveDown = true;
                    }

                    config.times = times;
                    config.index = times;
                    config.nextLevelTitleCount = result.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, result.data.nextLevelTitleCount);
                    config.level = result.data.level;
                    DataCenter.putInt(KEY_USER_LEVEL, result.data.level);
                    config.huanChongStatus = result.data.huanChongStatus;
                    // Cached under the config's own configId; getRedPacketReward looks it up by
                    // the id the game sends back.
                    rewardConfigMap.put(config.configId, config);
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config));
                    onRedPacketEvent("RP_CONFIG", source);
                } else {
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
                }
            }

            @Override
            public void onPostRequestServerError(String action, String error, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }


    public int getUserLevel() {
        return DataCenter.getInt(KEY_USER_LEVEL, 0);
    }

    public int getNextLevelCount() {
        // Defaults to 10 until a config response has stored a value.
        return DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10);
    }

    public void reportRedAmount() {
        Map<String, Object> map = new HashMap<>();
        map.put("redCount", getSUCCCOUNT());
        map.put("amount", XSBusiSdk.getUserAmount());
        // Sends the packet count and balance as a Main_PR_05 analytics event.
        XSSdk.onEvent("Main_PR_05", new Gson().toJson(map));
    }

    /**
     * Walks the force rules from InitConfigService; a rule applies when times lies in its
     * inclusive [times[0], times[1]] range, where -1 leaves that end open. Rules are tried in
     * order until one forces a reward. For example, with rule times [1,-1] and rate [3,5] and
     * nothing saved, times 3 reaches 1+3-1 and saves "1_0_3"; the next index is then 1, so times 8
     * (3+5) saves "1_1_8", after which the index wraps to 0 and 11 (8+3) is needed.
     */
    private boolean hasExtraReward(int times) {

        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        List<AdRule> forceRules = service.getForceCfgs();
        if (forceRules == null || forceRules.isEmpty()) {
            return false;
        }
        for (AdRule rule : forceRules) {
            if ((rule.times[0] == -1 || times >= rule.times[0]) && (rule.times[1] == -1 || times <= rule.times[1])) {
                //符合概率和次数
                //所在规则

                int lastTimes = -1;
                int lastRuleIndex = -1;
                int lastRuleCount = 0;
                String lastForce = getLastForce();
                // The saved string is split by "_" and read as three ints, so it must hold all
                // three parts written by saveLastForce.
                if (!TextUtils.isEmpty(lastForce)) {
                    String[] arr = lastForce.split("_");
                    lastTimes = Utils.getIntValue(arr[0]);
                    lastRuleIndex = Utils.getIntValue(arr[1]);
                    lastRuleCount = Utils.getIntValue(arr[2]);
                }
                // The saved rule start identifies the rule: a match continues its rate cycle, and
                // any other rule starts again from rate[0].
                if (lastTimes == rule.times[0]) {
                    lastRuleIndex = lastRuleIndex + 1;
                    if (lastRuleIndex > rule.rate.length - 1) {
                        lastRuleIndex = 0;
                    }
                    // The advanced index is kept only when saved; if this fails, the next call
                    // advances again from the saved index.
                    if (times >= lastRuleCount + rule.rate[lastRuleIndex]) {
                        saveLastForce(rule.times[0], lastRuleIndex, times);
                        return true;
                    }
                } else {
                    if (times >= (rule.times[0] + rule.rate[0] - 1)) {
                        saveLastForce(rule.times[0], 0, times);
                        return true;
                    }
                }

            }
        }
        return false;
    }

    private void saveLastForce(int ruleTimes, int index, int count) {
        DataCenter.putString(LAST_FORCE_INFO, ruleTimes + "_" + index + "_" + count);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    private boolean isFullVideoMode(int times) {
        if (!isConfigReady()) return false;
        // Full-video mode covers packet numbers up to the config's fullvideo count.
        int fullVideoTimes = config.data.fullvideo;
        return times <= fullVideoTimes;
    }


    /**
     * The checks run in order: one claim per success count, a known configId, no claim already in
     * flight, and a video if huanChongStatus requires it. Source 7 then claims directly; otherwise
     * a video plays when videoComplete is true or the extra reward was forced, and the claim is
     * sent once the ad ends.
     */
    public void getRedPacketReward(final String configId, boolean videoComplete, final RewardCallback callback) {

        //同一次数只允许领取一次
        if (rewardTimes == getSUCCCOUNT()) return;
        // Recorded before the checks below; each rejection goes through
        // sendRedPacketRewardCallback, which resets it to -1.
        rewardTimes = getSUCCCOUNT();

        final RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);

        if (rewardConfig == null) {
            //未找到红包配置
            this.sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "未找到红包配置", configId, 1, 0.0F, 0));
            return;
        }
        if (rewardDoingMap.contains(configId)) {
            this.sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "红包正在领取中", configId, 1, 0.0F, rewardConfig.realSource));
            return;
        }
        // A config marked huanChongStatus cannot be claimed without a video; it is refused with
        // code -1 and an empty message.
        if (!videoComplete && rewardConfig.huanChongStatus) {
            this.sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "", configId, 1, 0.0F, rewardConfig.realSource));
            return;
        }
        rewardDoingMap.add(configId);
        // First-packet rewards skip the ad and are always claimed as not doubled.
        if (rewardConfig.realSource == 7) {
            getRedPacketReward(rewardConfig, false, callback);
            return;
        }

        if (videoComplete || rewardConfig.hasExtraRewardv2) {
            // The reward toast only shows when the video is forced by the extra reward rather than
            // requested, forecasting is on, the packet is a level packet and the balance is under
            // 300.
            if (!videoComplete && XSBusiSdk.getForecast() && rewardConfig.hasExtraRewardv2 && rewardConfig.realSource == 1 &&
                    Double.parseDouble(XSBusiSdk.getUserAmount()) < 300) {
                RewardToast.showRewardToast(rewardConfig.isFullVideo);
            }
            AdData adData = new AdData();
            adData.setId(rewardConfig.realSource + "");
            adData.setSource(rewardConfig.realSource + "");
            // Full-screen videos are marked to ignore the ad cooldown.
            if (rewardConfig.isFullVideo) {
                adData.setType("full_video");
                adData.setCdIgnor(true);
            } else {
                adData.setType("reward_video");
            }
            adData.setRedPacket(true);
            SafeToast.show(XSBusi.context, "看完视频，现金奖励即可翻倍", Toast.LENGTH_LONG);
            XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
                // Time stamp of the start of playback for this ad alone, used to measure how long
                // the full video was watched.
                private long playTime = 0;

                @Override
                public void onAdPlay() {
                    playTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void onAdOver() {
                    if (rewardConfig.isFullVideo) {
                        // config here is the service's loaded config, and playTime is in seconds.
                        // With a playTime of 15, a full video closed after 10 s is claimed as not
                        // doubled (rewardType 0).
                        if ((SystemClock.elapsedRealtime() - playTime) < (config.data.playTime * 1000)) {
                            getRedPacketReward(rewardConfig, false, callback);
                            return;
                        }
                    }
                    getRedPacketReward(rewardConfig, true, callback);
                }

                @Override
                public void onAdError() {
                    // Freeing the id lets the player retry; code -2 marks a playback failure.
                    rewardDoingMap.remove(configId);
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, 1, 0.0F, rewardConfig.realSource));
                }

                @Override
                public void onAdCD() {
                    // Code -3 marks the ad cooldown, with the id freed so the claim can be tried
                    // again.
                    rewardDoingMap.remove(configId);
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-3, "", configId, 1, 0.0F, rewardConfig.realSource));
                }
            });
        } else {
            getRedPacketReward(rewardConfig, false, callback);
        }
    }

    /**
     * Builds the claim request from the cached config: source 1001 goes to the gate reward or
     * redpack draw endpoint depending on realSource, 1006 goes to the task reward, and any other
     * source is refused without a request.
     */
    private void getRedPacketReward(final RedPacketRewardConfig rewardConfig, final boolean videoComplete, final RewardCallback callback) {

        final Map<String, Object> map = new HashMap<>();

        String action = "";
        if (rewardConfig.source == 1001) {

            if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                map.put("gateNumber", rewardConfig.times);
                map.put("questionId", rewardConfig.index);
                action = "xigua/gate/rewardV1";
            } else {
                map.put("redPackType", rewardConfig.realSource);
                action = "xigua/redpack/info/draw";
            }
            // 1 asks the server for the doubled reward after a completed video, 0 for the plain
            // one.
            map.put("rewardType", videoComplete ? 1 : 0);


        } else if (rewardConfig.source == 1006) {
            // Task packets always claim the plain reward; index holds the task id from
            // getAchiveTaskRewardConfig.
            map.put("taskId", rewardConfig.index);
            map.put("rewardType", 0);
            action = "xigua/redpack/task/reward";

        } else {
            this.sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "不支持的红包类型", rewardConfig.configId, 1, 0.0F, rewardConfig.realSource));
            return;
        }
        postRequest(action, map, new RequestHandler<RedPacketGetResult>() {
            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                // Each outcome frees the in-flight id, so a failed claim can be retried.
                rewardDoingMap.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0.0F, rewardConfig.realSource));
            }

            @Override
            public void onPostRequestSuccess(String action, RedPacketGetResult result, String msg) {
                // Freed before the body is checked, so an incomplete response also allows a retry.
                rewardDoingMap.remove(rewardConfig.configId);
                // The data with both amount and balance must be present. Otherwise the config
                // stays in rewardConfigMap, so the same id can be claimed again.
                if ((result.data != null && !TextUtils.isEmpty(result.data.amount) && !TextUtils.isEmpty(result.data.balance))) {
                    rewardConfigMap.remove(rewardConfig.configId);
                    //奖励成功
                    if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                        map.put("amount", result.data.amount);
                        // Withdraw config is fetched again only when the balance is at least 300
                        // and today's packet count equals the limit.
                        if (Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300
                                && getDailySUCCount() == XSBusiSdk.getWSLimit()) {
                            ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
                        }
                    }
                    // Marks the withdraw data as stale so it is loaded again after the balance
                    // change.
                    WithdrawServiceV5.isExpired = true;

                    // The game data service gets the granted amount and new balance before the
                    // account refresh and the callback.
                    ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source, result.data.amount, result.data.balance);
                    XSBusiSdk.refreshAccount();
                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(0, "",
                            rewardConfig.configId, 1,
                            Utils.formatFloatValue(Utils.getFloatValue(result.data.amount)), rewardConfig.realSource);
                    rewardResult.huanChongStatus = rewardConfig.huanChongStatus;
                    sendRedPacketRewardCallback(callback, rewardResult);

                    onRedPacketEvent("RP_OVER_0:" + (videoComplete ? 1 : 0), rewardConfig.realSource);
                    ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();
                } else {
                    // An incomplete reward body is logged with the packet source and reported as a
                    // network failure with code -1.
                    UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source);
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0.0F, rewardConfig.realSource));
                }
            }

            @Override
            public void onPostRequestServerError(String action, String error, String msg) {
                rewardDoingMap.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, msg, rewardConfig.configId, 1, 0.0F, rewardConfig.realSource));
            }
        });
    }

    /**
     * Always reports through the bridge, and clears DOINGRWARD but leaves rewardTimes as it is.
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        DOINGRWARD = -1;

        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    /**
     * Resets both duplicate guards before delivering; without a callback the result goes to the
     * bridge as "redpacket_got".
     */
    private void sendRedPacketRewardCallback(RewardCallback callback, RedPacketRewardResult result) {
        DOINGRWARD = -1;
        rewardTimes = -1;
        if (callback == null) {
            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
        } else {
            callback.onRedPacketReward(result);
        }
    }


    /**
     * Ready once the service's loaded config and its data are both present.
     */
    public boolean isConfigReady() {
        if (config == null || config.data == null) {
            return false;
        }
        return true;
    }

    /**
     * Clears yesterday's count first, so a new day reads 0.
     */
    public int getDailySUCCount() {
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    /**
     * Also stamps today's date, which keeps the daily count and anti mode from being cleared until
     * the day changes.
     */
    public void addDailySUCCount() {
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Removes the daily success count and daily task index on a new day but writes no date, so the
     * removal repeats until a count or anti mode is next written.
     */
    private synchronized void checkDailyData() {
        String dateStr = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        if (!dateStr.equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    /**
     * Anti mode is stored as an int; only 1 means on, and it reads as off on a new day.
     */
    public boolean getAntiMode() {
        checkDailyAntiMode();
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int mode) {
        DataCenter.putInt(KEY_ANTI_MODE, mode);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Uses the same KEY_DAILY_DATE as the success count, so a date written by either setter keeps
     * this value for the day.
     */
    private synchronized void checkDailyAntiMode() {
        String dateStr = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        if (!dateStr.equals(DataCenter.getString(KEY_DAILY_DATE, null))) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * Returns 0 for a missing config, a missing array or a taskId outside the array.
     */
    public float getAchiveTaskRewardValue(int taskId) {
        if (isConfigReady() && config.data.achiveTaskReward != null
                && taskId >= 0
                && taskId < config.data.achiveTaskReward.length) {
            return config.data.achiveTaskReward[taskId];
        }
        return 0;
    }

    //获取任务红包
    public void getAchiveTaskRewardConfig(final int index, final RedPacketConfigCallback callback) {
        // Task configs use source 1006 and are delivered to the given callback, or to the bridge
        // as "config_task" without one.
        if (!this.isConfigReady()) {
            sendTaskRewardResultCallback(new RedPacketConfigResult(-1, "红包配置读取失败", null), callback);
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("taskId", index);
        String action = "xigua/redpack/task/show";

        postRequest(action, map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                sendTaskRewardResultCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络连接", null), callback);
            }

            @Override
            public void onPostRequestSuccess(String action, RedPacketValue result, String msg) {
                if (result.data != null) {
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.source = 1006;

                    double currentAmount = Double.parseDouble(XSBusiSdk.getUserAmount());
                    // With a balance of 285 the shown value is 0.01 whatever amount the server
                    // sent; only the value field changes, and the claim still uses the server's
                    // reward.
                    if (currentAmount >= 280 && currentAmount < 300) {
                        config.value = 0.01f;
                    } else {
                        config.value = Utils.getFloatValue(result.data.amount);
                    }

                    config.type = 3;
                    config.index = index;
                    config.huanChongStatus = result.data.huanChongStatus;
                    // Cached like level packets, so the claim goes through getRedPacketReward with
                    // this configId.
                    rewardConfigMap.put(config.configId, config);
                    sendTaskRewardResultCallback(new RedPacketConfigResult(0, "", config), callback);
                } else {
                    sendTaskRewardResultCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络连接", null), callback);
                }
            }

            @Override
            public void onPostRequestServerError(String action, String error, String msg) {
                sendTaskRewardResultCallback(new RedPacketConfigResult(-1, msg, null), callback);
            }
        });
    }

    private void sendTaskRewardResultCallback(RedPacketConfigResult result, RedPacketConfigCallback callback) {
        if (callback != null) {
            callback.onRedPacketConfigGet(result);
        } else {
            BridgeHelper.getBridge().XSSdkCallback("config_task", JSON.toJSONString(result));
        }
    }

    /**
     * Returns the rate of the first rule whose inclusive range holds the current packet count,
     * where -1 leaves an end open, and 2 without rules or a match. With rules [0,5]→3 and
     * [6,-1]→5, a count of 7 gives 5.
     */
    private int getCombineRateNew() {

        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        List<CombineRule> combineRules = service.getCombineRules();
        if (combineRules == null || combineRules.isEmpty()) return 2;

        int amount = getSUCCCOUNT();//已经领取多少个红包
        for (CombineRule rule : combineRules) {
            if ((rule.times[0] == -1 || rule.times[0] <= amount)
                    && (rule.times[1] == -1 || rule.times[1] >= amount)) {

                return rule.rate;
            }
        }
        return 2;
    }


    private void setExtraRewardCount() {
        DataCenter.putInt(KEY_EXTRA_REWARD_COUNT, getExtraRewardCount() + 1);
    }

    private int getExtraRewardCount() {
        return DataCenter.getInt(KEY_EXTRA_REWARD_COUNT, 0);
    }


    /**
     * Does not change the count itself; report2048 raises it through on2048Combine only after the
     * server accepts the report.
     */
    public void add2048Count() {
        report2048();

    }

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }

    /**
     * Subtracts with no lower bound, so the stored count can go negative.
     */
    public void sub2048Count(int count) {
        DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) - count);
    }

    public void on2048Combine() {
        DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) + 1);

        // The bridge is told about the new count before the analytics event is sent.
        BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");

        Map<String, Object> map = new HashMap<>();
        map.put("amount", XSBusiSdk.getUserAmount());
        map.put("red_count", XSBusiSdk.getSUCCCount());
        map.put("count_2048", get2048Count());

        XSSdk.onEvent("info_2048", new Gson().toJson(map));
        // Marks withdraw data as stale, since the 2048 count changed.
        WithdrawServiceV5.isExpired = true;
        addDaily2048Count();

    }

    public void addDaily2048Count() {
        // Reads through getDaily2048Count first, so the count starts from 0 on a new day.
        DataCenter.putInt(KEY_BEAR_COUNT, getDaily2048Count() + 1);
        DataCenter.putString(KEY_BEAR_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public int getDaily2048Count() {
        // On a new day both the count and its date are removed, and the next addDaily2048Count
        // writes them again.
        String dateStr = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        if (!dateStr.equals(DataCenter.getString(KEY_BEAR_DATE, null))) {
            DataCenter.remove(KEY_BEAR_COUNT);
            DataCenter.remove(KEY_BEAR_DATE);
        }
        return DataCenter.getInt(KEY_BEAR_COUNT, 0);
    }

    public void report2048() {
        String action = "xigua/reportSpecialGateCount";

        Map<String, Object> map = new HashMap<>();

        // The request has an empty body; failures still fire "synthetic_count" so the game
        // refreshes, even though the count did not change.
        postRequest(action, map, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean result, String msg) {
                on2048Combine();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestServerError(String action, String error, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }
        });

    }


    public void onRedPacketEvent(String key, int source) {
        // Analytics only: any exception while building or sending the event is ignored.
        try {
            JSONObject jo = new JSONObject();
            jo.put("source", source + "");
            jo.put("red", XSBusiSdk.getUserAmount() + "");
            UnityNative.OnEventString(key, jo.toString());
        } catch (Exception e) {
        }
    }
}
