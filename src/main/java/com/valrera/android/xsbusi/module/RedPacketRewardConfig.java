/*
 * One red packet offered to the game. Each new instance gets a random UUID as configId, and the
 * game passes that id back to claim this packet.
 */
package com.valrera.android.xsbusi.module;

import java.util.UUID;

public class RedPacketRewardConfig {
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public int type;
    public int times;
    public int index;
    public int nextLevelTitleCount;
    public int level;
    public float value;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public boolean isMoveDown;
    public boolean huanChongStatus;
}
