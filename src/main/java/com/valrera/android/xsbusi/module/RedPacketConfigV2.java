/*
 * Server reply holding the achiveTaskReward amounts plus the fullvideo and playTime values.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        public float[] achiveTaskReward;
        public int fullvideo;
        public int playTime;
    }
}
