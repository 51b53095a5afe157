package com.sensetime.oversea;

import com.renvizo.base.R;
import com.renvizo.base.activity.BaseFullActivity;

/**
 * An empty test screen. Route "/oversea/Pay" is H5GoogleBillingActivity's alone (it was declared
 * here too, and ARouter keeps one class per path).
 */
public class TestOverseaActivity extends BaseFullActivity {
    @Override
    public final int getLayoutId() {
        // Reuses a layout from the base module's resources, not this package's own.
        return R.layout.base_h5_activity_dialog;
    }


    @Override
    public final void initView() {
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initListener() {

    }

}
