package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * When the photo edit sheet shows: its bottom-sheet frame is made transparent and opened fully,
 * without the half-open state, so the sheet's own layout sets its height.
 */
public final class BottomSheetDialogShowListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;

    public BottomSheetDialogShowListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        sheet.setBackgroundColor(Color.TRANSPARENT);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
