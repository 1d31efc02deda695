/*
 * Withdraw reply whose data stays an untyped map and is forwarded to the game as JSON, envelope
 * included.
 */
package com.valrera.android.xsbusi.module;

import java.util.Map;

public class WithdrawConfig extends BaseRespBean {
    public Map<String, Object> data;
}
