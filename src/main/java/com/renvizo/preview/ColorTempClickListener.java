/*
 * Handles taps on the color temperature control. Rapid repeat taps are ignored; otherwise it shows
 * a tone hint, asks the panel controller to switch to the color temperature panel through
 * ColorTempShowRunnable, and reports the click.
 */
package com.renvizo.preview;

import android.view.View;

import com.renvizo.common.utils.ClickUtils;
import com.renvizo.preview.viewmodel.PreviewViewModel;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class ColorTempClickListener implements View.OnClickListener {
    public final PreviewPanelController panelController;

    public ColorTempClickListener(PreviewPanelController panelController) {
        super();
        this.panelController = panelController;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            // Fast repeat taps still reach the analytics tracker before returning, so both paths
            // end with trackViewOnClick.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        PreviewPanelController controller = panelController;
        controller.mPreviewActivity.showTips(controller.getString(R.string.preview_tips_tone1), false);
        controller.switchPanel(new ColorTempShowRunnable(this));
        PreviewViewModel.reportSwitchState("shootPage_CT_click", true);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
