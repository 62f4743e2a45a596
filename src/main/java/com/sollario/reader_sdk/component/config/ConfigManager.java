/*
 * Holds the reader's config and the default config item state as plain mutable fields. Each getter
 * returns null until its setter has been called, and a later set replaces the earlier value.
 */
package com.sollario.reader_sdk.component.config;

import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

/** Keeps the reader's config and the default state of its items. */
public class ConfigManager {
    private PSConfig mConfig;
    private PSConfigItemState mDefaultConfigItemState;

    public PSConfig getConfig() {
        return mConfig;
    }

    public void setConfig(PSConfig config) {
        mConfig = config;
    }

    public PSConfigItemState getDefaultConfigItemState() {
        return mDefaultConfigItemState;
    }

    public void setDefaultConfigItemState(PSConfigItemState defaultConfigItemState) {
        mDefaultConfigItemState = defaultConfigItemState;
    }
}
