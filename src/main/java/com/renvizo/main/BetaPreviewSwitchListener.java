/*
 * Saves the beta-preview switch state and flags the network configuration for a forced refresh
 * each time the switch is toggled, then reports the click to Sensors analytics.
 */
package com.renvizo.main;

import android.widget.CompoundButton;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkConfig;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class BetaPreviewSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SpUtils spUtils;

    public BetaPreviewSwitchListener(SpUtils spUtils) {
        this.spUtils = spUtils;
    }

    @Override
    @SensorsDataInstrumented
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
        spUtils.putBoolean("enable_beta_preview", enable);
        // The stored refresh key follows the switch value, but the static forceRefresh field below
        // is set to true whether the switch was turned on or off.
        spUtils.putBoolean("key_force_refresh_api", enable);
        NetworkConfig.forceRefresh = true;
        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
    }
}
