/*
 * Reply of the base/init/config request; data is null when the reply has none, which
 * InitConfigService and XSBusiSdk both check.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class InitConfig extends BaseRespBean {
    public Data data;

    public static class Data {
        public List<AdRule> forceCfgs;
        public List<CombineRule> combineRules;
        public boolean forecast;
        public int wsLimit;
        public boolean coopChannel;
        public boolean attr;
    }
}
