/*
 * Keeps the user's balance in DataCenter: onReward stores the balance text as given and ignores
 * source and amount, and getAmount parses it back, giving 0 when it is missing or not a number.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

public class GameDataService {
    private static final String KEY_BALANCE = "user_balance";

    public void onReward(int source, String amount, String balance) {
        DataCenter.putString(KEY_BALANCE, balance);
    }

    public float getAmount() {
        return Utils.getFloatValue(DataCenter.getString(KEY_BALANCE, null));
    }
}
