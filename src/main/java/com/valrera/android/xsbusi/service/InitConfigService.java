/*
 * Loads the base/init/config reply and serves its data. Because the service is blocked and counts
 * as expired only while it has no data, updateConfig refetches until the first success and never
 * after.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.InitConfig;

import java.util.List;

public class InitConfigService extends BaseService<InitConfig> {
    @Override
    protected boolean isExpired() {
        return getData() == null;
    }

    @Override
    protected String getRequestAction() {
        return "base/init/config";
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    /**
     * The loaded init config, or null before it loads.
     */
    public InitConfig.Data getData() {
        return config == null ? null : config.data;
    }

    public List<AdRule> getForceCfgs() {
        // Null before the config loads, or when the reply carries no such list.
        return getData() == null ? null : getData().forceCfgs;
    }

    public List<CombineRule> getCombineRules() {
        return getData() == null ? null : getData().combineRules;
    }
}
