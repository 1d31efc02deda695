/*
 * Carries the settings of one ad request; only type and the cooldown flag can be read back here,
 * while id, source and the red-packet flag are only set.
 */
package com.valrera.android.sdk.bean;

public class AdData {
    private String id;
    private String source;
    private String type;
    /**
     * When true, XSAdSdk.showAd plays the ad even inside its 60-second cooldown and still restarts
     * the cooldown from that moment.
     */
    private boolean cdIgnor;
    private boolean redPacket;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }
}
