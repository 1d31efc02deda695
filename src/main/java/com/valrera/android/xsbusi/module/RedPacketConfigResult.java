/*
 * What a config request hands the game: code, message and the packet config, whose configId a
 * later claim passes back.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigResult {
    public int code;
    public String msg;
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = code;
        this.msg = msg;
        this.config = config;
    }
}
