/*
 * Reports title clicks to Sensors analytics and does nothing else; PrivacyActivity pairs it with
 * the touch listener that handles the long press.
 */
package com.renvizo.main;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class TitleClickListener implements View.OnClickListener {

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
