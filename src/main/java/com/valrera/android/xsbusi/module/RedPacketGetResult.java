/*
 * Server reply whose data holds amount and balance as text rather than numbers.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketGetResult extends BaseRespBean {
    public Data data;

    public static class Data {
        public String amount;
        public String balance;
    }
}
