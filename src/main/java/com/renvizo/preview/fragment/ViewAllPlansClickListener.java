package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.common.utils.ClickUtils;

/** "View all plans": the preview closes and the VIP page opens with its plans. */
public final class ViewAllPlansClickListener implements View.OnClickListener {
    private final NonMemberPreviewDialogFragment fragment;

    public ViewAllPlansClickListener(NonMemberPreviewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        fragment.dismiss();
        fragment.openBuyVip();
        fragment.reportUnlockVipClick();
    }
}
