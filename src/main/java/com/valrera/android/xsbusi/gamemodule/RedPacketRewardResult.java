/*
 * Result of a red-packet claim as the game receives it: code and message, the claimed config's id,
 * its type, the paid value and real source. huanChongStatus is not set by the constructor and
 * starts false.
 */
package com.valrera.android.xsbusi.gamemodule;

public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public int type;
    public float value;
    public int realSource;
    public boolean huanChongStatus;

    public RedPacketRewardResult(int code, String msg, String configId, int type, float value, int realSource) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.type = type;
        this.value = value;
        this.realSource = realSource;
    }
}
