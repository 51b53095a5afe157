package com.sensetime.oversea;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.R;
import com.renvizo.base.activity.BaseFullActivity;

/**
 * ARouter resolves this screen by this path string, so callers navigating to it break if it
 * changes.
 */
@Route(path = "/oversea/Pay")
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
