/*
 * Config carrying the smart ad arguments; with null arguments the discovery view requests no ad.
 */
package com.gardenor.core.discovery.models;

import com.gardenor.core.ads.smart.models.EasySmartArgs;

public class SmartDiscoveryConfig extends DiscoveryConfig {
    private static final String AD_TARGET_DISCOVERY = "discovery";

    private EasySmartArgs mSmartArgs;

    public EasySmartArgs getSmartArgs() {
        return mSmartArgs;
    }

    public SmartDiscoveryConfig(EasySmartArgs smartArgs) {
        mSmartArgs = smartArgs;
    }
}
