/*
 * Server reply carrying amount as text, plus antiTag, level, nextLevelTitleCount and
 * huanChongStatus.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public int antiTag;
        public int nextLevelTitleCount;
        public int level;
        public boolean huanChongStatus;
    }
}
