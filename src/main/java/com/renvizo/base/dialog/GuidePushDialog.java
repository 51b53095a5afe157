/*
 * Push dialog whose confirm button shows the tips_got_it string and only closes the dialog, with
 * the body text centered. The parent's initView also checks for this type and crops video to fill
 * the player view.
 */
package com.renvizo.base.dialog;

import android.view.Gravity;
import android.view.View;

import com.renvizo.base.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GuidePushDialog extends BasePushDialogFragment {
    @Override
    public final void initView(View view) {
        // super.initView must run first because it assigns confirmView and contentView; before
        // that call both are null.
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
        // Centers the body text that the parent has already set from the PushBean.
        contentView.setGravity(Gravity.CENTER);
    }
}
