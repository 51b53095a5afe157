/*
 * Push dialog whose confirm button shows the tips_got_it string and only closes the dialog; all
 * media, title and body handling comes from the parent.
 */
package com.renvizo.base.dialog;

import android.view.View;

import com.renvizo.base.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NewsPushDialog extends BasePushDialogFragment{
    @Override
    public final void initView(View view) {
        // Must run before confirmView is touched, because the parent's initView is what assigns
        // it.
        super.initView(view);
        confirmView.setText(getContext().getResources().getString(R.string.tips_got_it));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
