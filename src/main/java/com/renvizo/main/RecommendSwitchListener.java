/*
 * Saves the recommendation switch under ENABLE_RECOMMAND, then passes the new value to every
 * callback registered in AppRegistry, and finally reports the click to Sensors analytics.
 */
package com.renvizo.main;

import android.widget.CompoundButton;

import com.renvizo.common.utils.SpUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

public final class RecommendSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SpUtils spUtils;

    public RecommendSwitchListener(SpUtils spUtils) {
        this.spUtils = spUtils;
    }

    @Override
    @SensorsDataInstrumented
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        spUtils.putBoolean("ENABLE_RECOMMAND", isChecked);
        // Callbacks are called one by one in list order, on the same thread, after the preference
        // write has been issued.
        for (ApplicationCallbacks callback : AppRegistry.Holder.INSTANCE.items) {
            callback.onNotify(isChecked);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
    }
}
